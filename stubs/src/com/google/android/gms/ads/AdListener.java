// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It holds only the members the app calls; there is no ad service behind it.
package com.google.android.gms.ads;

/**
 * Receives the events of an AdView. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    /**
     * Called when an ad has loaded (never, in this stand-in).
     */
    public void onAdLoaded() {
    }

    /**
     * Called when an ad request fails.
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * Called when an ad opens an overlay.
     */
    public void onAdOpened() {
    }

    /**
     * Called when the user returns from an ad overlay.
     */
    public void onAdClosed() {
    }
}
