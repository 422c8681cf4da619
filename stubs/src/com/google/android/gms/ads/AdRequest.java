// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It holds only the members the app calls; there is no ad service behind it.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An ad request. It carries nothing, since there is no ad service to ask.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * No device is registered as an ad test device here.
     */
    public boolean isTestDevice(Context context) {
        // Always false in this stub, while the SDK reports whether this device gets test ads.
        return false;
    }

    /**
     * Builds an AdRequest.
     */
    public static final class Builder {

        /**
         * Makes the request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
