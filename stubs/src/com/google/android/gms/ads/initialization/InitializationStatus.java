// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It holds only the members the app calls; there is no ad service behind it.
package com.google.android.gms.ads.initialization;

/**
 * The outcome of MobileAds.initialize; the app reads nothing from it.
 */
public interface InitializationStatus {
}
