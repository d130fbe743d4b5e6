/*
 * Builds the premium subscription screen from two independent sources. A billing connection leads
 * to a server request for the product id, then a subscription details query that shows the price
 * and enables the subscribe button. In parallel, a server request loads the benefit text and
 * subscription state, which decide whether an expiry line is shown and with which message. The two
 * paths write to different views, so the order in which they finish does not matter. A failed
 * billing setup shows a toast and closes the screen, and the manage row opens the store's
 * subscription page.
 */
package kr.pelvara.common.setting.premium

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import common.utils.ApiClient
import common.utils.launchWithProgress
import kr.pelvara.common.payment.PaymentActivity
import kr.pelvara.common.utils.showToastText
import java.text.DateFormat
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch

class PremiumSubscriptionActivity : BaseActivity() {

    /**
     * This is assigned in onCreate before startConnection, and the connection callbacks rely on
     * that.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_premium_subscription)
        setTitle(StringIds.premium_subscription)
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { _, _ ->
                // Purchase updates are not handled on this screen
            }
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any response code other than 0 ends the screen here, so the product request and
                // price query below never run.
                if (billingResult.responseCode != 0) {
                    this@PremiumSubscriptionActivity.showToastText(
                        getString(StringIds.billing_unavailable)
                    )
                    finish()
                    return
                }
                lifecycleScope.launch {
                    val subscribeDto = ApiClient.api.getSubscribe().body()
                    subscribeDto?.let {
                        val param = SkuDetailsParams
                            .newBuilder()
                            .setType("subs")
                            .setSkusList(listOf(it.productId))
                            .build()
                        billingClient.querySkuDetailsAsync(param) { _, skusDetailsList ->
                            skusDetailsList?.firstOrNull()?.let { skuDetails ->
                                runOnUiThread {
                                    val priceView = findViewById<TextView>(ViewIds.text_subscription_price)
                                    priceView.visibility = View.VISIBLE
                                    // The text is the price followed by a slash and the period string.
                                    // For example, "A" and "month" give "A/month".
                                    priceView.text = "${skuDetails.price}/${getString(StringIds.subscription_period)}"
                                }
                                // The button gets its listener only after product details are
                                // found, so taps before that do nothing.
                                findViewById<Button>(ViewIds.button_subscribe).setOnClickListener {
                                    startActivity(
                                        Intent(
                                            this@PremiumSubscriptionActivity,
                                            PaymentActivity::class.java
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Reusing this same listener means a reconnect reruns the whole setup path,
                // including the server request and the details query.
                billingClient.startConnection(this)
            }
        })
        lifecycleScope.launchWithProgress(this) {
            val response = ApiClient.api.getSubscribeBenefit()
            response.body()?.let {
                findViewById<TextView>(ViewIds.text_benefit_description).text = it.benefitDescription
                // The pattern gives year-month-day followed by a 24-hour time with seconds.
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val expiryView = findViewById<TextView>(ViewIds.text_subscription_expiry)
                // ACTIVE and CANCEL both show the expiry with different messages, and any other
                // state hides the line.
                when (it.state) {
                    SubscribeState.ACTIVE -> {
                        expiryView.visibility = View.VISIBLE
                        // The formatted date is passed as the format argument of the string
                        // resource.
                        expiryView.text = getString(StringIds.subscription_expires_at, sdf.format(it.expiredAt).toString())
                    }
                    SubscribeState.CANCEL -> {
                        expiryView.visibility = View.VISIBLE
                        expiryView.text = getString(StringIds.subscription_cancelled_expires_at, sdf.format(it.expiredAt).toString())
                    }
                    else -> {
                        expiryView.visibility = View.GONE
                    }
                }
            }
        }
        findViewById<LinearLayout>(ViewIds.layout_manage_subscription).setOnClickListener {
            // ACTION_VIEW with this URL lets whatever app handles the link open the subscription
            // management page.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                this.data = Uri.parse("http://play.google.com/store/account/subscriptions")
            }
            startActivity(intent)
        }
    }
}
