// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an ad service is not
// rebuilt, and no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code every load fails with: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
