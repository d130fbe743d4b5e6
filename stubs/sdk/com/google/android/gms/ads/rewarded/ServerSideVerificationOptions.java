// Stand-in for Google Mobile Ads: the custom data sent with a reward's server-side verification.
package com.google.android.gms.ads.rewarded;

public final class ServerSideVerificationOptions {
    final String customData;

    private ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public static final class Builder {
        private String customData = "";

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
