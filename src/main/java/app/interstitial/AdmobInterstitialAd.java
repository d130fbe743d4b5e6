/*
 * Wraps one Google Mobile Ads interstitial unit behind the InterstitialProvider contract. load
 * requests an ad and, on success, stores it in interstitialAd and attaches a FullScreenCallback.
 * show records the dismiss listener and displays the stored ad if there is one. FullScreenCallback
 * reaches dismissListener and interstitialAd through package access, so load, show and that
 * callback all share these two fields.
 */
package app.interstitial;

import app.AppHolder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AdmobInterstitialAd extends InterstitialProvider {

    private final androidx.appcompat.app.AppCompatActivity activity;

    /**
     * String resource id, resolved through activity.getString in load only outside test mode.
     */
    private final int adUnitResId;

    /**
     * Null marks this provider as having no ad ready, so the manager skips it and reloads it.
     */
    InterstitialAd interstitialAd;

    /**
     * Set by show before the ad is displayed and invoked by FullScreenCallback on dismissal;
     * nothing here clears it afterwards.
     */
    Function0<Unit> dismissListener;

    public AdmobInterstitialAd(androidx.appcompat.app.AppCompatActivity activity, int adUnitResId) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.adUnitResId = adUnitResId;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    @Override
    public void load() {
        String adUnitId;
        // In test mode the sample ad unit is requested instead of the configured one
        if (AppHolder.INSTANCE.isTestMode()) {
            adUnitId = "ca-app-pub-3940256099942544/1033173712";
        } else {
            adUnitId = activity.getString(adUnitResId);
            Intrinsics.checkNotNullExpressionValue(adUnitId, "activity.getString(adUnitResId)");
        }
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Intrinsics.checkNotNullParameter(adError, "adError");
                // A failed load leaves this provider unloaded and nothing here retries; the next
                // attempt comes from InterstitialManager.showAd or a later dismissal.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
                AdmobInterstitialAd.this.interstitialAd = interstitialAd;
                InterstitialAd loadedAd = AdmobInterstitialAd.this.interstitialAd;
                if (loadedAd != null) {
                    // Each loaded ad gets its own callback bound to this provider, which is how
                    // showing clears the field and dismissal reaches dismissListener and load.
                    loadedAd.setFullScreenContentCallback(new FullScreenCallback(AdmobInterstitialAd.this));
                }
            }
        });
    }

    @Override
    public void show(androidx.appcompat.app.AppCompatActivity activity, Function0<Unit> dismissListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(dismissListener, "dismissListener");
        // The listener is stored even when no ad is loaded; in that case nothing is displayed and
        // this call does not invoke it.
        this.dismissListener = dismissListener;
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(activity);
        }
    }
}
