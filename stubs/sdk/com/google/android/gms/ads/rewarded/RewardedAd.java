// Stand-in for Google Mobile Ads: a rewarded ad that, once shown, earns its reward; a test reads what its server-side verification carried.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.AdServing;

public final class RewardedAd {
    private static String lastVerifiedCustomData;

    private ServerSideVerificationOptions verificationOptions;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        AdServing.load(adUnitId, new AdServing.Result() {
            @Override
            public void onLoaded() {
                loadCallback.onAdLoaded(new RewardedAd());
            }

            @Override
            public void onFailed(LoadAdError error) {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.verificationOptions = options;
    }

    /** The user watches to the end: the reward is granted on the main looper, and verified server-side with the custom data. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            lastVerifiedCustomData = verificationOptions == null ? "" : verificationOptions.customData;
            listener.onUserEarnedReward(new RewardItem() { });
        });
    }

    /**
     * Test hook: the custom data of the last reward granted, as AdMob's server-side verification
     * callback carries it to the app's server; null before any reward.
     */
    public static String lastVerifiedCustomData() {
        return lastVerifiedCustomData;
    }
}
