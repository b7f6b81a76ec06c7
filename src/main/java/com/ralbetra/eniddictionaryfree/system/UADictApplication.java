/*
 * Installs MultiDex as the base context attaches, so classes in secondary dex files can load
 * app-wide.
 */
package com.ralbetra.eniddictionaryfree.system;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import android.content.Context;

public class UADictApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
