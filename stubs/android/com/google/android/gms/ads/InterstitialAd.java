// Stand-in for Google Mobile Ads' full-screen ad: loadAd makes an ad ready at once; show uses it
// up and tells the listener it was closed, as when the user closes it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private AdListener adListener = new AdListener();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fires onAdClosed at once, unlike a real ad.
     */
    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
