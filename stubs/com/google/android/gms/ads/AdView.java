// Stand-in for the mobile ads SDK, which is not served here: the banner view shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden at once, unlike the SDK's view, which shows loaded ads.
        setVisibility(GONE);
    }

    /** Loads an ad: the stand-in has none, so the view stays hidden. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
