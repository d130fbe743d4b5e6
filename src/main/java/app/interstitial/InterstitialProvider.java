/*
 * Contract each ad source meets, so InterstitialManager can load, poll and show any of them the
 * same way.
 */
package app.interstitial;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class InterstitialProvider {
    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void show(androidx.appcompat.app.AppCompatActivity activity, Function0<Unit> dismissListener);
}
