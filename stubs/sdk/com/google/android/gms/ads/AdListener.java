// Stand-in for Google Mobile Ads: hears a banner loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void onAdLoaded();
}
