package app.interstitial;

import app.appholder.AppHolder;

import b6.f_2;

import lc.Intrinsics;

import zb.u_2;

/**
 * Keeps at most one loaded ad; isLoaded is true exactly while interstitialAd is non-null.
 */
public final class AdmobInterstitialAd extends InterstitialProvider {

    private final androidx.appcompat.app.AppCompatActivity activity;

    private final int adUnitResId;

    private m6.a_2 interstitialAd;

    private kc.a_2<u_2> dismissListener;

    public AdmobInterstitialAd(androidx.appcompat.app.AppCompatActivity activity, int adUnitResId) {
        super();
        Intrinsics.f(activity, "activity");
        this.activity = activity;
        this.adUnitResId = adUnitResId;
    }

    public static final kc.a_2 access$getDismissListener$p(AdmobInterstitialAd admobInterstitialAd) {
        return admobInterstitialAd.dismissListener;
    }

    public static final m6.a_2 access$getInterstitialAd$p(AdmobInterstitialAd admobInterstitialAd) {
        return admobInterstitialAd.interstitialAd;
    }

    /**
     * Passing null marks this provider as having no ad ready, so the manager skips it and reloads
     * it.
     */
    public static final void access$setInterstitialAd$p(AdmobInterstitialAd admobInterstitialAd, m6.a_2 ad) {
        admobInterstitialAd.interstitialAd = ad;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

    @Override
    public void load() {
        String admob;
        // In test mode the sample ad unit is requested instead of the configured one
        if (AppHolder.INSTANCE.isTestMode()) {
            admob = "ca-app-pub-3940256099942544/1033173712";
        } else {
            admob = activity.getString(adUnitResId);
            Intrinsics.e(admob, "activity.getString(adUnitResId)");
        }
        // Each call starts a fresh request; the result only lands in interstitialAd through the
        // callback below.
        m6.a_2.b(activity, admob, new f_2.a_2().c(), new m6.b_2() {
            @Override
            public void a(b6.l_2 adError) {
                Intrinsics.f(adError, "adError");
                // A failed load leaves isLoaded false until a later load succeeds.
                AdmobInterstitialAd.access$setInterstitialAd$p(AdmobInterstitialAd.this, null);
            }

            @Override
            public void b(m6.a_2 interstitialAd) {
                Intrinsics.f(interstitialAd, "interstitialAd");
                AdmobInterstitialAd.access$setInterstitialAd$p(AdmobInterstitialAd.this, interstitialAd);
                m6.a_2 loadedAd = AdmobInterstitialAd.access$getInterstitialAd$p(AdmobInterstitialAd.this);
                if (loadedAd != null) {
                    // Attaches the callback to every newly loaded ad so its dismissal reaches this
                    // provider's listener.
                    loadedAd.c(new FullScreenCallback(AdmobInterstitialAd.this));
                }
            }
        });
    }

    @Override
    public void show(androidx.appcompat.app.AppCompatActivity activity, kc.a_2<u_2> dismissListener) {
        Intrinsics.f(activity, "activity");
        Intrinsics.f(dismissListener, "dismissListener");
        // Stored even when no ad is loaded; nothing is shown then, and the listener is not invoked
        // from here.
        this.dismissListener = dismissListener;
        m6.a_2 ad = interstitialAd;
        if (ad != null) {
            ad.e(activity);
        }
    }
}
