/*
 * Runs an in-app purchase screen that sells point packages and one subscription through the Play
 * Billing client, crediting each purchase on the app's server before consuming it on the device.
 * onCreate connects the billing client, settles purchases left over from earlier sessions, then
 * loads the product list by intersecting the server's SKU names with the details Play returns.
 * Purchases reach the server through consumePurchase, which onCreate (for leftovers) and
 * onPurchasesUpdated (for new purchases) both call. After each step, queryInAppPurchases redraws
 * the pending-purchase banner and refreshUserPoint redraws the point counter and the subscription
 * section.
 */
package kr.pelvara.common.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import app.gender.GridSpacingItemDecoration
import bus.EventBus
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.robinhood.ticker.TickerView
import common.utils.ApiClient
import common.utils.DisplayUtils
import common.utils.PointFormatter
import common.utils.PrefUtils
import common.utils.launchWithProgress
import event.PremiumRestoreEvent
import event.PointsChangedEvent
import kotlinx.coroutines.launch
import kr.pelvara.common.setting.premium.SubscribeState
import kr.pelvara.common.utils.showToastRes
import kr.pelvara.common.utils.showToastText
import core.Preferences
import java.text.SimpleDateFormat
import java.util.Locale

class PaymentActivity: BaseActivity(), PurchasesUpdatedListener {

    /**
     * Assigned in onCreate before anything else touches it; every later query, consume and
     * purchase flow goes through this one connection, whose purchase results come back to
     * onPurchasesUpdated.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Maps a view id to the view found for it, in insertion order; entries are only added, never
     * removed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    // Looks up a view by id, caching the result
    @Suppress("UNCHECKED_CAST")
    fun <T : View> selectView(id: Int): T {
        // Only views that were found are cached, so an id that missed once is looked up again on
        // the next call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.layoutPayment)
        setTitle(StringIds.stringIdLowerX)

        // Product cards sit in a two-column grid with 4 dp spacing in both directions.
        selectView<RecyclerView>(ViewIds.viewIdLowerJ0).layoutManager = GridLayoutManager(this, 2)
        selectView<RecyclerView>(ViewIds.viewIdLowerJ0).addItemDecoration(GridSpacingItemDecoration(DisplayUtils.dpToPx(4f).toInt(), DisplayUtils.dpToPx(4f).toInt()))

        // Pending purchases are enabled, so purchases can arrive in the PENDING state and must be
        // treated separately from PURCHASED ones below.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {

            // Set on the first setup callback, success or failure, and never reset.
            private var setupFinished = false

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                setupFinished = true
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    showToastRes(StringIds.stringIdLowerZ)
                    // Without a working billing connection the screen cannot sell anything, so it
                    // closes after the toast.
                    finish()
                } else {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchasesList ->
                        val grouping = mutableMapOf<Int, MutableList<Purchase>>()

                        // Groups leftover purchases by state; for example, two PURCHASED and one
                        // PENDING give two consume calls and a toast with the count 1.
                        purchasesList.forEach { purchase ->
                            grouping.getOrPut(purchase.purchaseState) { mutableListOf() }.add(purchase)
                        }

                        // Each completed purchase is credited on the server and then consumed, and
                        // the pending banner is redrawn afterwards.
                        grouping[Purchase.PurchaseState.PURCHASED]?.forEach { purchase ->
                            consumePurchase(purchase) { queryInAppPurchases() }
                        }

                        grouping[Purchase.PurchaseState.PENDING]?.let {
                            if (it.isNotEmpty()) {
                                showToastText(getString(StringIds.stringIdUpperS, it.size), Toast.LENGTH_LONG)
                            }
                        }

                        // Draws the banner right away, without waiting for the consumes above to
                        // finish.
                        queryInAppPurchases()
                        // First display of the points, so the counter appears without the ticker
                        // animation.
                        refreshUserPoint(false)

                        // Products are the server's SKU names; only names that Play also returns
                        // details for are shown.
                        lifecycleScope.launchWithProgress(this@PaymentActivity) {
                            val skuItems = ApiClient.api.getSkuNames().body()
                            if (skuItems != null) {
                                val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuItems.map { it.skuName }).build()
                                billingClient.querySkuDetailsAsync(params) { billingResult, details ->
                                    val validSkuList = skuItems.filter { skuItem ->
                                        details.orEmpty().any { it.sku == skuItem.skuName }
                                    }

                                    validSkuList.forEach {
                                        // first cannot fail here, because the filter above kept
                                        // only names with a matching detail.
                                        it.skuDetails = details.orEmpty().first { detail -> detail.sku == it.skuName }
                                    }

                                    // Runs on the UI thread because the adapter is set from inside
                                    // the billing callback.
                                    runOnUiThread {
                                        showSkuList(validSkuList)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                if (!setupFinished) {
                    // Reconnects only when the connection drops before setup has ever reported; a
                    // later disconnect is not retried here.
                    billingClient.startConnection(this)
                }
            }
        })

        lifecycleScope.launchWhenCreated {
            // On a premium-restore event, points are refreshed with animation and the pending
            // banner is redrawn.
            EventBus.instance.subscribe(PremiumRestoreEvent::class.java) {
                refreshUserPoint()
                queryInAppPurchases()
            }
        }
    }

    private fun showSkuList(skuList: List<SkuItemDto>) {
        selectView<RecyclerView>(ViewIds.viewIdLowerJ0).adapter = SkuAdapter(skuList)
    }

    /**
     * Redraws only the pending banner from current in-app purchases; it neither consumes nor
     * credits anything.
     */
    private fun queryInAppPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchasesList ->
            checkPendingPurchases(billingResult, purchasesList)
        }
    }

    /**
     * The banner shows when any purchase is still PENDING; the billing result is not inspected, so
     * an empty list hides it.
     */
    private fun checkPendingPurchases(result: BillingResult, purchasesList: List<Purchase>) {
        val hasPending = purchasesList.any {
            it.purchaseState == Purchase.PurchaseState.PENDING
        }

        runOnUiThread {
            setPendingBannerVisible(hasPending)
        }
    }

    private fun setPendingBannerVisible(flag: Boolean) {
        selectView<TextView>(ViewIds.viewIdLowerH4).visibility = if (flag) View.VISIBLE else View.GONE
    }

    /**
     * Fills the subscription section through two independent coroutines: one shows the benefit
     * text and expiry line, the other prices the subscription product.
     */
    private fun refreshPremiumLayout() {
        lifecycleScope.launch {
            ApiClient.api.getSubscribeBenefit().body()?.let {
                selectView<TextView>(ViewIds.viewIdLowerM4).text = it.benefitDescription
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                selectView<TextView>(ViewIds.viewIdLowerN4).apply {
                    // Only CANCEL and ACTIVE show an expiry line, and both require expiredAt to be
                    // set; any other state hides the line.
                    when (it.state) {
                        SubscribeState.CANCEL -> {
                            visibility = View.VISIBLE
                            text = getString(StringIds.stringIdLowerT1, dateFormat.format(it.expiredAt!!))
                        }
                        SubscribeState.ACTIVE -> {
                            visibility = View.VISIBLE
                            text = getString(StringIds.stringIdLowerU1, dateFormat.format(it.expiredAt!!))
                            visibility = View.VISIBLE
                            text = getString(StringIds.stringIdLowerT1, dateFormat.format(it.expiredAt!!))
                        }
                        else -> {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            // The subscription product id comes from the server, and its price and purchase button
            // come from Play.
            ApiClient.api.getSubscribe().body()?.let { subscribeItemDto ->
                val subscriptionParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(listOf(subscribeItemDto.productId)).build()
                billingClient.querySkuDetailsAsync(subscriptionParams) { billingResult, subDetailsList ->
                    showSubscriptionDetails(billingResult, subDetailsList)
                }
            }
        }
    }

    private fun showSubscriptionDetails(billingResult: BillingResult, subDetailsList: MutableList<SkuDetails>?) {
        // With no details returned, the whole subscription section is hidden.
        if (subDetailsList.isNullOrEmpty()) {
            selectView<LinearLayout>(ViewIds.viewIdUpperZ1).visibility = View.GONE
        } else {
            // Only the first detail is used, matching the single product id queried.
            val subscription = subDetailsList.first()
            runOnUiThread {
                showSubscriptionPrice(subscription)
            }

            // The click handler is replaced each time details arrive, so it always buys the most
            // recently loaded product.
            selectView<Button>(ViewIds.viewIdUpperJ).setOnClickListener {
                launchSubscriptionPurchase(subscription, it)
            }
        }
    }

    private fun showSubscriptionPrice(subscription: SkuDetails) {
        selectView<LinearLayout>(ViewIds.viewIdUpperZ1).visibility = View.VISIBLE
        // Shows the price with a period label from a string resource, for example a price of
        // "$4.99" gives "$4.99/" followed by that label.
        selectView<TextView>(ViewIds.viewIdUpperI4).text = "${subscription.price}/${getString(StringIds.stringIdLowerT0)}"
    }

    private fun launchSubscriptionPurchase(skuDetails: SkuDetails, view: View) {
        val userId = Preferences.userId()

        // Both the account and profile ids are the user id, a hyphen and a string resource; the
        // purchase result is delivered to onPurchasesUpdated.
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId("$userId-${getString(StringIds.stringIdUpperD)}").setObfuscatedProfileId("${Preferences.userId()}-${getString(StringIds.stringIdUpperD)}").build()
        billingClient.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * Inner class so it can reach the activity's billing client and resources.
     */
    inner class SkuAdapter(private val skuList: List<SkuItemDto>): RecyclerView.Adapter<SkuAdapter.SkuViewHolder>() {

        inner class SkuViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.itemSku, parent, false))

        override fun getItemCount(): Int {
            return skuList.size
        }

        override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
            val skuItem = skuList[position]

            holder.itemView.run {
                findViewById<TextView>(ViewIds.viewIdLowerQ4).text = skuItem.skuDetails.price
                findViewById<TextView>(ViewIds.viewIdLowerG3).text = skuItem.formatAmount
                // The two views are toggled opposite each other: time-type items show one view and
                // the others show the image.
                findViewById<TextView>(ViewIds.viewIdUpperJ4).visibility = if (skuItem.isTimeType) View.VISIBLE else View.GONE
                findViewById<ImageView>(ViewIds.viewIdUpperQ0).visibility = if (skuItem.isTimeType) View.GONE else View.VISIBLE
                setOnClickListener {
                    launchSkuPurchase(skuItem, it)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
            return SkuViewHolder(parent)
        }

        private fun launchSkuPurchase(skuItem: SkuItemDto, view: View) {
            val userId = Preferences.userId()

            // Builds the same account and profile ids as the subscription flow, but for the tapped
            // product.
            val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuItem.skuDetails).setObfuscatedAccountId("$userId-${getString(StringIds.stringIdUpperD)}").setObfuscatedProfileId("${Preferences.userId()}-${getString(StringIds.stringIdUpperD)}").build()
            billingClient.launchBillingFlow(this@PaymentActivity, billingFlowParams)
        }
    }

    /**
     * Reloads the user from the server; non-premium users get the subscription section filled in,
     * while premium users get it hidden.
     */
    private fun refreshUserPoint(animate: Boolean = true) {
        lifecycleScope.launch {
            ApiClient.api.getRanchatUser().body()?.let { ranchatUserDto ->
                if (!ranchatUserDto.premium) {
                    refreshPremiumLayout()
                } else {
                    selectView<LinearLayout>(ViewIds.viewIdUpperZ1).visibility = View.GONE
                }
                selectView<TickerView>(ViewIds.viewIdLowerK4).visibility = View.VISIBLE
                // The animate flag is false only on the first load in onCreate; every other caller
                // uses the default, true.
                selectView<TickerView>(ViewIds.viewIdLowerK4).setText(PointFormatter.format(ranchatUserDto.point), animate)

                // Announces the new point total to other screens listening on the event bus.
                EventBus.instance.post(PointsChangedEvent(ranchatUserDto.point))
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Handles any non-OK result, and also an OK result that carries no purchases.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases.isNullOrEmpty()) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            } else {

            }

            // Shows the billing library's debug message when there is one.
            if (billingResult.debugMessage.isNotBlank()) {
                showToastText(billingResult.debugMessage)
            }

            // Reports the failure to the server with the response code, the debug message and each
            // purchase's JSON on its own line (an empty string when the list is null).
            lifecycleScope.launch {
                ApiClient.api.reportError(mapOf(
                        "type" to "payment",
                        "error" to billingResult.responseCode.toString(),
                        "message" to billingResult.debugMessage,
                        "payment" to (purchases?.joinToString("\n") {
                            it.originalJson
                        } ?: "")
                ))
            }
        }

        // Runs on both success and failure: every unacknowledged purchase in the list is sent to
        // consumePurchase with no callback.
        purchases?.filter {
            !it.isAcknowledged
        }?.forEach {
            consumePurchase(it, null)
        }
    }

    private fun consumePurchase(purchase: Purchase, callback: (() -> Unit)? = null) {
        // A pending purchase is not credited yet; the method returns with a toast and never calls
        // the callback.
        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            showToastRes(StringIds.stringIdUpperI0)
            return
        }

        // The server request copies the purchase fields one by one and uses the first SKU as the
        // product id.
        val purchaseRequest = PurchaseRequest(
            orderId = purchase.orderId,
            packageName = purchase.packageName,
            productId = purchase.skus[0], // 상품 아이디 배열 중 첫번째 값을 사용
            purchaseTime = purchase.purchaseTime,
            purchaseToken = purchase.purchaseToken,
            purchaseState = purchase.purchaseState,
            developerPayload = purchase.developerPayload,
            autoRenewing = purchase.isAutoRenewing,
            acknowledged = purchase.isAcknowledged,
            originalJson = purchase.originalJson,
            signature = purchase.signature,
            skus = purchase.skus
        )

        // Credits the purchase on the server first; it is consumed on the device only after the
        // server returns a body.
        lifecycleScope.launchWithProgress(this) {
            val chargeResult = ApiClient.api.chargePurchase(purchaseRequest).body()
            if (chargeResult != null) {
                showToastRes(StringIds.stringIdUpperB)

                val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseRequest.purchaseToken)
                        .build()
                // Runs whatever the consume result is: points are refreshed, the callback runs,
                // the preference flag is reset to false and the banner is redrawn.
                billingClient.consumeAsync(consumeParams) { billingResult, s ->
                    refreshUserPoint()
                    callback?.invoke()
                    PrefUtils.putBoolean("do.not.ask.gender", false)
                    queryInAppPurchases()
                }
            } else {
                // When the server does not credit the purchase, it stays unconsumed on the device,
                // so the leftover handling in onCreate picks it up again the next time this screen
                // connects.
                showToastRes(StringIds.stringIdUpperD1, Toast.LENGTH_SHORT)
                queryInAppPurchases()
                callback?.invoke()
            }
        }
    }
}
