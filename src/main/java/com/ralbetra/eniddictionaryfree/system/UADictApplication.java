package com.ralbetra.eniddictionaryfree.system;

import N.a_2;
import N.b_2;

import android.content.Context;

public class UADictApplication extends b_2 {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called only after super has attached the base context.
        a_2.l(this);
    }

}
