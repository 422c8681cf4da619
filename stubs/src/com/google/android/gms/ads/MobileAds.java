// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It holds only the members the app calls; there is no ad service behind it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the ad SDK stand-in: keeps the request configuration and "initialises" at once.
 */
public final class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /**
     * Returns the request configuration in force.
     */
    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /**
     * Replaces the request configuration in force.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * Nothing to start here: reports completion to the listener straight away.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // This stub calls back at once, inside initialize, while the SDK reports completion
            // later, once its startup work is done.
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
