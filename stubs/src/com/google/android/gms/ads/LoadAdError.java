// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It holds only the members the app calls; there is no ad service behind it.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load.
 */
public final class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    /**
     * Makes an error with its code, message and domain.
     */
    public LoadAdError(int code, String message, String domain) {
        // Unlike the SDK's constructor, this one takes no cause and no response info.
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /**
     * Returns the error domain.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Returns the error code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the error message.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{domain=" + domain + ", code=" + code + ", message=" + message + "}";
    }
}
