package kr.pelvara.common.ad

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.gender.GenderSelectDialog
import app.interstitial.AdmobInterstitialAd
import app.interstitial.InterstitialManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.R
import kr.pelvara.common.friend.mainScreen
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Backend

class AdsTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Presses start; answers the gender dialog that is on screen right after, or null while an ad shows. */
    private fun ChattingActivity.start(): GenderSelectDialog? {
        findViewById<View>(R.id.startButton).performClick()
        supportFragmentManager.executePendingTransactions()
        return supportFragmentManager.findFragmentByTag("GenderSelectDialog") as GenderSelectDialog?
    }

    @Test
    fun nthStartShowsAnInterstitialBeforeTheGenderChoice() {
        val main = mainScreen()
        // The backend's user record: ads from "admob" every 3rd start; the count the presenter
        // keeps reads 1, 1, 2, 3 on the first four starts
        repeat(3) {
            val dialog = main.start()!!
            dialog.dismiss()
            waitUntil { main.supportFragmentManager.findFragmentByTag("GenderSelectDialog") == null }
        }
        assertNull(main.start())
        waitUntil { main.supportFragmentManager.findFragmentByTag("GenderSelectDialog") != null }
    }

    @Test
    fun interstitialRules() {
        val main = mainScreen()
        // A failed load leaves a provider empty; a shown ad is dismissed, and the next one loads
        val provider = AdmobInterstitialAd(main, R.string.interstitialAdUnitFirst)
        AdRequest.failNextLoad(3)
        provider.load()
        idle()
        assertFalse(provider.isLoaded)
        provider.load()
        idle()
        assertTrue(provider.isLoaded)
        var dismissed = 0
        provider.show(main) { dismissed++ }
        idle()
        assertEquals(1, dismissed)
        assertTrue(provider.isLoaded)

        // Due on every n-th start only after start and once an ad has loaded
        val manager = InterstitialManager(main)
        assertFalse(manager.shouldShow(3))
        manager.start(listOf("admob"), 3)
        assertFalse(manager.shouldShow(3))
        idle()
        assertTrue(manager.shouldShow(6))
        assertFalse(manager.shouldShow(4))
        manager.showAd { dismissed++ }
        idle()
        assertEquals(2, dismissed)

        // A network with no providers is never due and shows nothing
        manager.start(listOf("other"), 3)
        idle()
        assertFalse(manager.shouldShow(3))
        manager.showAd { dismissed++ }
        idle()
        assertEquals(2, dismissed)
    }

    @Test
    fun rewardedAdInTheGenderDialog() {
        val main = mainScreen()
        val dialog = main.start()!!
        val ad = dialog.requireView().findViewById<TextView>(R.id.view_admob)
        waitUntil { ad.isShown }

        // Load errors: each code its toast, a code not listed the generic one; the app's own faults are reported to the backend
        for ((code, message) in listOf(12 to R.string.unknown_error, 2 to R.string.recharge_time, 3 to R.string.try_again_later_seriously, 8 to R.string.unknown_error)) {
            AdRequest.failNextLoad(code)
            ad.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(message) }
        }
        waitUntil { server.backend.errorReports().any { it.userId == Preferences.userId() } }
        assertEquals(listOf(mapOf("type" to "admob reward", "code" to "8", "message" to "App ID missing.", "domain" to "com.google.android.gms.ads")),
            server.backend.errorReports().filter { it.userId == Preferences.userId() }.map { it.fields })

        // Watched: the reward carries the user key for the backend's verification
        ad.performClick()
        waitUntil { RewardedAd.lastVerifiedCustomData() == Preferences.userKey() + "-ranchat" }
        assertEquals(main.getColor(R.color.ad_loaded_text), ad.currentTextColor)
        // AdMob's server then tells the backend, which credits the reward
        val points = server.backend.userByKey(Preferences.userKey())!!.point
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "api/v1/admob/reward?custom_data=" + RewardedAd.lastVerifiedCustomData()).build()).execute().close()
        assertEquals(points + Backend.ADMOB_REWARD, server.backend.userByKey(Preferences.userKey())!!.point)
    }
}
