// Stand-in for Google Mobile Ads: a request for an ad; a test can make the next load fail (failNextLoad).
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.AdServing;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /**
     * Test hook: the next load of any ad (interstitial, rewarded or banner) fails with this
     * error code (0 internal error, 1 invalid request, 2 network error, 3 no fill, 8 app id
     * missing, 9 mediation no fill, 10 request id mismatch, 11 invalid ad string).
     */
    public static void failNextLoad(int errorCode) {
        AdServing.failNextLoad(errorCode);
    }
}
