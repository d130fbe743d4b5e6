// Stand-in for Play Billing: answers as for a user who has paid nothing; only a test hook adds a purchase, every purchase flow is cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    private static final SecureRandom random = new SecureRandom();
    // What the user owns: {type, purchase data JSON without the package name}
    private static final List<String[]> owned = new ArrayList<>();
    private static boolean billingAvailable = true;
    private static KeyPair licenseKey;

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = listener;
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchasesEnabled;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** As in the library, a client needs a purchases listener and pending purchases enabled. */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(context, listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
    }

    /** Connects (OK) unless a test made billing unavailable (BILLING_UNAVAILABLE). */
    public void startConnection(BillingClientStateListener listener) {
        // Unlike the library, which calls onBillingServiceDisconnected when its connection to Play
        // drops, this stub never calls it, so ready keeps the value set here until the next
        // startConnection.
        boolean available = billingAvailable;
        post(() -> {
            ready = available;
            listener.onBillingSetupFinished(available
                    ? new BillingResult(BillingResponseCode.OK, "")
                    : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        });
    }

    /** The purchases of this type that the user owns: only those a test added and nothing consumed. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        post(() -> {
            List<Purchase> purchases = new ArrayList<>();
            if (!ready) {
                listener.onQueryPurchasesResponse(disconnected(), purchases);
                return;
            }
            try {
                for (String[] entry : owned) {
                    if (entry[0].equals(skuType)) {
                        purchases.add(signed(new JSONObject(entry[1]).put("packageName", packageName).toString()));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
        });
    }

    /**
     * Details for the asked SKUs whose id holds a number: the first run of digits is the price in
     * won ("point_1000" costs ₩1,000). An id without digits is not a product, so it is left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        post(() -> {
            if (!ready) {
                listener.onSkuDetailsResponse(disconnected(), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            NumberFormat won = NumberFormat.getCurrencyInstance(Locale.KOREA);
            // params.skuType is ignored in this stub, so any id with digits gets details whatever
            // type was asked, whereas the library answers only for products of the asked type that
            // are set up for the app.
            for (String sku : params.skus) {
                Matcher digits = DIGITS.matcher(sku);
                if (digits.find()) {
                    details.add(new SkuDetails(sku, won.format(Long.parseLong(digits.group()))));
                }
            }
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
        });
    }

    /** The flow opens and the user leaves it: the purchases listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.skuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU details can't be null.");
        }
        if (tooLong(params.obfuscatedAccountId) || tooLong(params.obfuscatedProfileId)) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Obfuscated account and profile ids are limited to 64 characters.");
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, ""), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static boolean tooLong(String id) {
        return id != null && id.length() > 64;
    }

    /** Removes an owned, purchased (not pending) purchase by its token. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        post(() -> {
            if (!ready) {
                listener.onConsumeResponse(disconnected(), params.purchaseToken);
                return;
            }
            for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
                JSONObject purchase = toJson(it.next()[1]);
                if (purchase.optString("purchaseToken").equals(params.purchaseToken)
                        && purchase.optInt("purchaseState") == 0) {
                    it.remove();
                    listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                    return;
                }
            }
            listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."), params.purchaseToken);
        });
    }

    /** Test hook: whether the next startConnection finds billing on the device (true until a test says otherwise). */
    public static void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /**
     * Test hook: the user owns a purchase of this SKU, PURCHASED or PENDING
     * (Purchase.PurchaseState), not yet acknowledged; answers its purchase token.
     */
    public static String addTestPurchase(String skuType, String sku, int purchaseState) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", purchaseState == Purchase.PurchaseState.PENDING ? 4 : 0)
                    .put("purchaseToken", token)
                    .put("autoRenewing", SkuType.SUBS.equals(skuType))
                    .put("acknowledged", false);
            owned.add(new String[]{skuType, json.toString()});
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return token;
    }

    /** Test hook: the user owns nothing again (undoes addTestPurchase, pending purchases too). */
    public static void clearTestPurchases() {
        owned.clear();
    }

    /**
     * Play signs purchase data with the app's own license key; this stub signs with an RSA key
     * made once per process, so a signature checks only against that key's public half, which
     * nothing outside this class can read.
     */
    private static synchronized KeyPair licenseKey() {
        if (licenseKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                licenseKey = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return licenseKey;
    }

    private static JSONObject toJson(String purchaseJson) {
        try {
            return new JSONObject(purchaseJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase signed(String purchaseJson) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(licenseKey().getPrivate());
            signature.update(purchaseJson.getBytes("UTF-8"));
            return new Purchase(purchaseJson, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException | JSONException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
