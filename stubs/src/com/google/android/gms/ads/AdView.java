// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It holds only the members the app calls; there is no ad service behind it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner slot usable from XML. There is no ad service here, so every load fails and the
 * banner shows nothing.
 */
public class AdView extends FrameLayout {

    /** The "no fill" code of the real SDK. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final String DOMAIN = "com.google.android.gms.ads";

    private AdListener adListener;

    /**
     * The constructor layout inflation uses.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener told about ad events.
     */
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Reports, on the main thread, that no ad could be loaded.
     */
    public void loadAd(AdRequest request) {
        // This stub never fetches an ad and never checks the ad size or unit ID, which the SDK
        // needs first; it only posts a no-fill failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                            "No ad service here: this build uses the ad SDK stand-in", DOMAIN));
                }
            }
        });
    }
}
