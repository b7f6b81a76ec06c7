// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a full-screen ad that
// never loads, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Fixed false; the SDK reports true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
