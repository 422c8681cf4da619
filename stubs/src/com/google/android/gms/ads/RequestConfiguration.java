// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It holds only the members the app calls; there is no ad service behind it.
package com.google.android.gms.ads;

/**
 * Ad request settings; only the maximum ad content rating is kept.
 */
public final class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_T = "T";

    private final String maxAdContentRating;

    private RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    /**
     * Returns a builder that starts from these settings.
     */
    public Builder toBuilder() {
        // Only the content rating carries over here, while the SDK's builder copy keeps every
        // setting, such as test device IDs.
        return new Builder().setMaxAdContentRating(maxAdContentRating);
    }

    /**
     * Builds a RequestConfiguration.
     */
    public static final class Builder {

        private String maxAdContentRating;

        /**
         * Sets the maximum ad content rating.
         */
        public Builder setMaxAdContentRating(String rating) {
            this.maxAdContentRating = rating;
            return this;
        }

        /**
         * Makes the configuration.
         */
        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating);
        }
    }
}
