/*
 * Feeds full-screen events of a displayed ad back to its AdmobInterstitialAd. Showing clears the
 * stored ad so isLoaded turns false, and dismissal calls the listener given to show and then
 * starts the next load.
 */
package app.interstitial;

import com.google.android.gms.ads.FullScreenContentCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FullScreenCallback extends FullScreenContentCallback {

    final AdmobInterstitialAd ad;

    FullScreenCallback(AdmobInterstitialAd ad) {
        super();
        this.ad = ad;
    }

    // Notifies the dismiss listener and loads the next ad
    @Override
    public void onAdDismissedFullScreenContent() {
        Function0<Unit> listener = ad.dismissListener;
        if (listener != null) {
            listener.invoke();
        }
        ad.load();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        ad.interstitialAd = null;
    }
}
