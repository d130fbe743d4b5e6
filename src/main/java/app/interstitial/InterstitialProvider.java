package app.interstitial;

import zb.u_2;

/**
 * InterstitialManager calls show only on a provider whose isLoaded returned true.
 */
public abstract class InterstitialProvider {
    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void show(androidx.appcompat.app.AppCompatActivity activity, kc.a_2<u_2> dismissListener);
}
