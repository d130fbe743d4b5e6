/*
 * Drives the point purchase and premium subscription screens under Robolectric, then checks what
 * they show against the backend's purchases, points and error reports, and against what Play still
 * lists as owned. Tests seed billing with the BillingClient test calls before opening a screen,
 * because the screen reads purchases when it starts. undoBilling then resets that state after each
 * test. The helpers read the signed-in user and their purchases straight from the backend. This
 * lets each assertion compare screen text with stored state.
 */
package kr.pelvara.common.payment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.robinhood.ticker.TickerView
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.R
import kr.pelvara.common.friend.mainScreen
import kr.pelvara.common.friend.open
import kr.pelvara.common.setting.SettingActivity
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.Backend
import java.text.SimpleDateFormat
import java.util.UUID

class PaymentTest : AppTest() {

    /**
     * Clears test purchases and turns billing back on after each test, so a purchase or the
     * unavailable state set by one test does not reach the next.
     */
    @After
    fun undoBilling() {
        BillingClient.clearTestPurchases()
        BillingClient.setBillingAvailable(true)
    }

    /**
     * Looks up the user whose id Preferences holds; the !! fails the test at once if the backend
     * has no such user.
     */
    private fun me() = server.backend.user(Preferences.userId())!!

    /**
     * Keeps only the signed-in user's purchases, so purchases by anyone else never count.
     */
    private fun myPurchases() = server.backend.purchases().filter { it.userId == Preferences.userId() }

    /**
     * The point total exactly as the ticker shows it, for example "500" after the 500-point
     * charge.
     */
    private fun PaymentActivity.ticker() = findViewById<TickerView>(R.id.ticker_point).text

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A product as its grid cell shows it: amount, price and the time-type mark when shown. */
    private fun View.product() = listOfNotNull(text(R.id.text_amount), text(R.id.text_sku_price),
        text(R.id.text_time_type).takeIf { findViewById<View>(R.id.text_time_type).isShown })

    /** The in-app purchases that Play says the user owns. */
    private fun owned(): List<Purchase> {
        // A second client with an empty purchase listener, built only to ask Play what is still
        // owned; it is not the client the screen uses.
        val client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).enablePendingPurchases().setListener { _, _ -> }.build()
        // Both setup callbacks are empty, so nothing waits for setup here; the method relies on
        // the query callback, which is awaited below.
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        // Stays null until the query answers, which is what the wait watches; an empty list, not
        // null, means nothing is owned.
        var owned: List<Purchase>? = null
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchases -> owned = purchases }
        waitUntil { owned != null }
        return owned!!
    }

    @Test
    @Config(qualifiers = "h900dp") // room for the whole grid
    fun buyPointsFromTheDrawer() {
        // Opens the payment screen from the main screen's drawer, the way a user reaches it.
        val main = mainScreen()
        var screen = open(main, R.id.drawerPayment, PaymentActivity::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.recycler_view_sku)
        // Waits for all five products to be bound and for the new user's points to show as 0.
        waitUntil { grid.childCount == 5 && screen.ticker() == "0" }
        // Two spans put the five cells in three rows; the h900dp qualifier gives enough height for
        // RecyclerView to lay out every row as a child.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // Each cell reads as amount, price and, only when visible, the time-type mark, so the
        // three point products give two entries and the two passes give three.
        assertEquals(listOf(listOf("100P", "₩100"), listOf("500P", "₩500"), listOf("1,200P", "₩1,200"),
            listOf("1 hour", "₩1", "Time pass"), listOf("1 day", "₩1", "Time pass")),
            (0 until 5).map { grid.getChildAt(it).product() })

        // Play's purchase flow ends without a purchase: nothing is charged, the error is reported
        grid.getChildAt(1).performClick()
        // No test purchase was added, so clicking the 500P cell ends the flow with nothing bought,
        // and the screen files a "payment" error report for this user.
        waitUntil { server.backend.errorReports().any { it.userId == me().id && it.fields["type"] == "payment" } }
        // The report's error field carries the billing response code as text.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED.toString(),
            server.backend.errorReports().last { it.userId == me().id }.fields["error"])
        assertTrue(myPurchases().isEmpty())
        assertEquals(0, me().point)

        // Bought in Play: the screen charges it at the backend, consumes it and shows the points
        val token = BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, "point_500", Purchase.PurchaseState.PURCHASED)
        // A fresh screen is opened so that it reads the purchase now owned in Play; the first
        // screen has already loaded.
        screen.finish()
        screen = open(main, R.id.drawerPayment, PaymentActivity::class.java)
        waitUntil { screen.ticker() == "500" }
        // Exactly one purchase is recorded for the user, with the same product id and token that
        // Play gave.
        assertEquals(listOf("point_500" to token), myPurchases().map { it.productId to it.purchaseToken })
        assertEquals(500, me().point)
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.charge_success)))
        // The purchase was consumed after the charge, so Play lists nothing as owned any more.
        assertTrue(owned().isEmpty())
    }

    @Test
    fun paymentRules() {
        // Without billing on the device both screens say so and close
        BillingClient.setBillingAvailable(false)
        // setup() runs create through resume; the screen then finishes itself once billing setup
        // fails.
        val payment = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        waitUntil { payment.isFinishing }
        // The two screens use different messages: billing_setup_failed here and
        // billing_unavailable for the subscription screen.
        assertEquals(payment.getString(R.string.billing_setup_failed), ShadowToast.getTextOfLatestToast())
        val premium = Robolectric.buildActivity(PremiumSubscriptionActivity::class.java).setup().get()
        waitUntil { premium.isFinishing }
        assertEquals(premium.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast())
        // Billing is restored here because the cases below need it within this test, before
        // undoBilling runs.
        BillingClient.setBillingAvailable(true)

        // A pending purchase is not charged; one the backend refuses stays owned, with a toast.
        // The first points show without animation; a non-premium user is offered the subscription.
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, "point_100", Purchase.PurchaseState.PENDING)
        // point_999 is the purchase the backend refuses, so it must still be owned afterwards.
        val refused = BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, "point_999", Purchase.PurchaseState.PURCHASED)
        // Only create() is run, so the animator listener is attached before the screen first shows
        // points; after setup() the first animation could already be missed.
        val controller = Robolectric.buildActivity(PaymentActivity::class.java).create()
        // Counts ticker animation starts; it must stay 0 because the first points appear without
        // animation.
        var animations = 0
        controller.get().findViewById<TickerView>(R.id.ticker_point).addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animations++
            }
        })
        val screen = controller.start().postCreate(null).resume().visible().get()
        // The refusal shows charge_failed while the points stay at 0.
        waitUntil { ShadowToast.showedToast(screen.getString(R.string.charge_failed)) && screen.ticker() == "0" }
        // The count formatted into the toast is 1: only the point_100 purchase is pending.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.pending_purchases_count, 1)))
        waitUntil { screen.findViewById<View>(R.id.text_pending_purchase).isShown }
        assertEquals(0, animations)
        assertTrue(myPurchases().isEmpty())
        // The filter drops the pending purchase, so only the refused token is left among owned
        // purchases in PURCHASED state.
        assertEquals(listOf(refused), owned().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.map { it.purchaseToken })
        val block = screen.findViewById<View>(R.id.layout_subscription)
        // Both texts are polled together, because either one may still be blank when the block
        // first shows.
        waitUntil { block.isShown && block.text(R.id.text_subscription_price).isNotEmpty() && block.text(R.id.text_benefit_description).isNotEmpty() }
        assertEquals("₩9,900/month", block.text(R.id.text_subscription_price))
        assertEquals(server.backend.benefit(me())["benefitDescription"], block.text(R.id.text_benefit_description))
        assertEquals(View.GONE, block.findViewById<View>(R.id.text_subscription_expiry).visibility)

        // A premium user is not offered it
        server.backend.charge(me(), Backend.SUBSCRIPTION_PRODUCT, UUID.randomUUID().toString(), Backend.PURCHASED, null)
        val again = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        // Waits for the new screen to load the points before reading the block's visibility, so
        // the check does not run ahead of the load.
        waitUntil { again.ticker() == "300" }
        assertEquals(View.GONE, again.findViewById<View>(R.id.layout_subscription).visibility)
    }

    @Test
    fun premiumShowsTheSubscriptionState() {
        val settings = open(mainScreen(), R.id.drawerSettings, SettingActivity::class.java)
        var screen = open(settings, R.id.tv_premium_subscriptions, PremiumSubscriptionActivity::class.java)
        // The activity's content root is read as the page so that the text helpers can search the
        // whole layout.
        var page = screen.findViewById<View>(android.R.id.content)
        waitUntil { page.text(R.id.text_subscription_price).isNotEmpty() && page.text(R.id.text_benefit_description).isNotEmpty() }
        assertEquals("₩9,900/month", page.text(R.id.text_subscription_price))
        assertEquals(server.backend.benefit(me())["benefitDescription"], page.text(R.id.text_benefit_description))
        assertEquals(View.GONE, page.findViewById<View>(R.id.text_subscription_expiry).visibility)
        page.findViewById<View>(R.id.button_subscribe).performClick()
        // nextStartedActivity takes the intent off the queue, so the next check sees only the
        // intent started by the manage row.
        assertEquals(PaymentActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        page.findViewById<View>(R.id.layout_manage_subscription).performClick()
        shadowOf(screen).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("http://play.google.com/store/account/subscriptions", it.dataString)
        }

        // Subscribed: renews at the end of the month; cancelled in the store: premium ends then.
        // No store notice reaches the stand-in, so the test sets the state that it would set.
        server.backend.charge(me(), Backend.SUBSCRIPTION_PRODUCT, UUID.randomUUID().toString(), Backend.PURCHASED, null)
        // The expiry is formatted with the same pattern that both expiry strings are expected to
        // carry.
        val end = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(me().subscribeExpiredAt!!)
        // Each pass pairs a stored subscription state with the string resource the page must show
        // for it.
        for ((state, text) in listOf("ACTIVE" to R.string.subscription_expires_at, "CANCEL" to R.string.subscription_cancelled_expires_at)) {
            me().subscribeState = state
            // A new page is opened for each state so it loads the state as it starts.
            screen = open(settings, R.id.tv_premium_subscriptions, PremiumSubscriptionActivity::class.java)
            page = screen.findViewById(android.R.id.content)
            waitUntil { page.findViewById<View>(R.id.text_subscription_expiry).isShown }
            assertEquals(screen.getString(text, end), page.text(R.id.text_subscription_expiry))
        }
    }
}
