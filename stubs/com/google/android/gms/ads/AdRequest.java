/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not served here): a request carries
 * nothing, since no ad is ever fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code an ad view reports when no ad could be had. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
