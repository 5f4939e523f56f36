// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads.AdView): an empty
// FrameLayout; with no ad server every load fails (no fill), so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // Only logs: the request is ignored and no ad listener hears of the failure.
        Log.i("Ads", "banner " + adUnitId + ": failed to load, no fill");
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
