package app.interstitial;

import app.chatting.presenter.StringIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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
        // -1 means start has not run yet, and shouldShow returns false until it does.
        adInterval = -1;
        currentProviders = CollectionsKt.emptyList();
    }

    /**
     * Only "admob" maps to providers: three ad units, tried in this order by showAd.
     */
    private final List<InterstitialProvider> providersFor(String str) {
        if (Intrinsics.areEqual(str, "admob")) {
            return CollectionsKt.listOf(new AdmobInterstitialAd[]{new AdmobInterstitialAd(activity, StringIds.interstitialAdUnitFirst), new AdmobInterstitialAd(activity, StringIds.interstitialAdUnitSecond), new AdmobInterstitialAd(activity, StringIds.interstitialAdUnitThird)});
        }
        return CollectionsKt.emptyList();
    }

    public final void start(List<String> adOrder, int interval) {
        Intrinsics.checkNotNullParameter(adOrder, "adOrder");
        adInterval = interval;
        // Each name in adOrder is mapped to its providers, in order. A repeated name adds another
        // set of providers.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(adOrder, 10));
        Iterator<String> it = adOrder.iterator();
        while (it.hasNext()) {
            arrayList.add(providersFor((String) it.next()));
        }
        List<InterstitialProvider> providers = CollectionsKt.toList(CollectionsKt.flatten(arrayList));
        // Replaces any earlier set, so calling start again drops the old providers. Each new
        // provider starts loading at once.
        currentProviders = providers;
        Iterator<InterstitialProvider> providerIterator = providers.iterator();
        while (providerIterator.hasNext()) {
            ((InterstitialProvider) providerIterator.next()).load();
        }
    }

    // True every adInterval-th time, provided some provider has an ad loaded
    public final boolean shouldShow(int i) {
        int interval = adInterval;
        // An interval of 0 must never be passed to start, because i % 0 throws
        // ArithmeticException. With interval 3, i = 3, 6 and 9 pass and i = 4 does not.
        if (interval == -1 || i % interval != 0) {
            return false;
        }
        List<? extends InterstitialProvider> list = currentProviders;

        boolean anyLoaded = false;

        // An empty provider list leaves anyLoaded false, so nothing is due.
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((InterstitialProvider) it.next()).isLoaded()) {
                    anyLoaded = true;
                    break;
                }
            }
        }

        if (anyLoaded) {
            return true;
        }
        return false;
    }

    public final void showAd(Function0<Unit> dismissListener) {
        Object obj;
        Intrinsics.checkNotNullParameter(dismissListener, "dismissListener");
        // The first loaded provider in list order wins, so earlier names in adOrder take priority.
        Iterator it = currentProviders.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            } else {
                obj = it.next();
                if (((InterstitialProvider) obj).isLoaded()) {
                    break;
                }
            }
        }
        InterstitialProvider interstitialProvider = (InterstitialProvider) obj;
        // If none is loaded, nothing is shown and dismissListener is never called.
        if (interstitialProvider != null) {
            interstitialProvider.show(activity, dismissListener);
        }
        // Reload every provider that has no ad ready
        for (InterstitialProvider provider : currentProviders) {
            if (!provider.isLoaded()) {
                provider.load();
            }
        }
    }
}
