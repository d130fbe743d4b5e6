package app.interstitial;

import b6.k_2;

public final class FullScreenCallback extends k_2 {

    final AdmobInterstitialAd ad;

    FullScreenCallback(AdmobInterstitialAd ad) {
        super();
        this.ad = ad;
    }

    // Notifies the dismiss listener and loads the next ad
    @Override
    public void b() {
        kc.a_2 listener = AdmobInterstitialAd.access$getDismissListener$p(ad);
        if (listener != null) {
            listener.c();
        }
        ad.load();
    }

    @Override
    public void e() {
        // Drops the provider's ad, so isLoaded reports false until the next load succeeds.
        AdmobInterstitialAd.access$setInterstitialAd$p(ad, null);
    }
}
