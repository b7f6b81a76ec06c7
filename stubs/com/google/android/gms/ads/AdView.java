// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner view that
// serves no ad, so it keeps its place in the layout with no height, as a banner does until an
// ad loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty body, unlike the SDK's AdView, which starts fetching an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
