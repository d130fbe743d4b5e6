// Stand-in for Google Mobile Ads: serves every ad load on the main looper, or the failure a test asked for.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

public final class AdServing {
    private static Integer nextFailure;

    private AdServing() {
    }

    public interface Result {
        void onLoaded();

        void onFailed(LoadAdError error);
    }

    public static void failNextLoad(int errorCode) {
        nextFailure = errorCode;
    }

    /** A missing ad unit id is an invalid request, as in the SDK. */
    public static void load(String adUnitId, Result result) {
        // Unlike the SDK, which fetches ads over the network, each load here succeeds on the main
        // looper unless a failure was queued, and one queued failure is used up by the next load
        // of any format.
        Integer failure = nextFailure;
        nextFailure = null;
        if (failure == null && (adUnitId == null || adUnitId.trim().isEmpty())) {
            failure = 1;
        }
        Integer code = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == null) {
                result.onLoaded();
            } else {
                result.onFailed(new LoadAdError(code, message(code), "com.google.android.gms.ads"));
            }
        });
    }

    private static String message(int code) {
        switch (code) {
            case 0:
                return "Internal error.";
            case 1:
                return "Invalid request.";
            case 2:
                return "Network error.";
            case 3:
                return "No fill.";
            case 8:
                return "App ID missing.";
            case 9:
                return "Mediation no fill.";
            case 10:
                return "Request ID mismatch.";
            case 11:
                return "Invalid ad string.";
            default:
                return "Error code " + code + ".";
        }
    }
}
