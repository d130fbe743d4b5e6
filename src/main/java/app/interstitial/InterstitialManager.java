/*
 * Decides when an interstitial appears and which provider shows it. start turns network names into
 * providers, in the given order, and loads them all. shouldShow gates on a call count and on any
 * provider being loaded. showAd shows the first loaded provider, then reloads every provider left
 * without an ad. Until start runs, adInterval is -1 and currentProviders is empty, so shouldShow
 * returns false and showAd does nothing.
 */
package app.interstitial;

import app.chatting.presenter.StringIds;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class InterstitialManager {
    private final androidx.appcompat.app.AppCompatActivity activity;

    private int adInterval;

    private List<? extends InterstitialProvider> currentProviders;

    public InterstitialManager(androidx.appcompat.app.AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        adInterval = -1;
        currentProviders = CollectionsKt.emptyList();
    }

    /**
     * Only the name "admob" yields providers: three ad units in a fixed order. Any other name,
     * null included, contributes an empty list.
     */
    private final List<InterstitialProvider> providersFor(String name) {
        if (Intrinsics.areEqual(name, "admob")) {
            return CollectionsKt.listOf(new AdmobInterstitialAd[]{new AdmobInterstitialAd(activity, StringIds.interstitialAdUnitFirst), new AdmobInterstitialAd(activity, StringIds.interstitialAdUnitSecond), new AdmobInterstitialAd(activity, StringIds.interstitialAdUnitThird)});
        }
        return CollectionsKt.emptyList();
    }

    public final void start(List<String> adOrder, int interval) {
        Intrinsics.checkNotNullParameter(adOrder, "adOrder");
        adInterval = interval;
        List<List<InterstitialProvider>> providerLists = new ArrayList<>(adOrder.size());
        for (String name : adOrder) {
            providerLists.add(providersFor(name));
        }
        // Flattening keeps adOrder's order, so ["admob", "other"] gives just the three admob
        // units. A name repeated in adOrder adds a second, independent set of providers.
        List<InterstitialProvider> providers = CollectionsKt.toList(CollectionsKt.flatten(providerLists));
        currentProviders = providers;
        for (InterstitialProvider provider : providers) {
            provider.load();
        }
    }

    // True every adInterval-th time, provided some provider has an ad loaded
    public final boolean shouldShow(int count) {
        int interval = adInterval;
        // An interval of 0 must never be passed to start, because count % 0 throws
        // ArithmeticException. With interval 3, count = 3, 6 and 9 pass and count = 4 does not.
        if (interval == -1 || count % interval != 0) {
            return false;
        }
        boolean anyLoaded = false;

        for (InterstitialProvider provider : currentProviders) {
            if (provider.isLoaded()) {
                anyLoaded = true;
                break;
            }
        }

        return anyLoaded;
    }

    public final void showAd(Function0<Unit> dismissListener) {
        InterstitialProvider loadedProvider = null;
        Intrinsics.checkNotNullParameter(dismissListener, "dismissListener");
        // Providers are tried in list order, so units from names earlier in adOrder are shown
        // first whenever they hold an ad.
        for (InterstitialProvider provider : currentProviders) {
            if (provider.isLoaded()) {
                loadedProvider = provider;
                break;
            }
        }
        if (loadedProvider != null) {
            loadedProvider.show(activity, dismissListener);
        }
        // Reload every provider that has no ad ready
        for (InterstitialProvider provider : currentProviders) {
            if (!provider.isLoaded()) {
                // This retries providers whose last load failed, because a failure only nulls
                // their stored ad and schedules nothing.
                provider.load();
            }
        }
    }
}
