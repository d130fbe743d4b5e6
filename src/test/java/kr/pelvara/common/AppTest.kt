package kr.pelvara.common

import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.RetrofitManager
import common.utils.ApiClient
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.payment.PurchaseRequest
import okhttp3.OkHttpClient
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import standin.RanchatServer
import java.util.UUID

/**
 * Base of the app's tests: the app runs in Robolectric against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class AppTest {

    // Screens of earlier tests are never destroyed: a fresh broadcast manager keeps their receivers
    // from taking this test's events, and no room of theirs holds them.
    @Before
    fun freshBroadcasts() {
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        FcmType.held = null
    }

    /** Runs the main looper until the condition holds; answers come from the server on other threads. */
    fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** 100 points for this install's user: a completed purchase, charged as the app charges one. */
    fun buyPoints() {
        val token = UUID.randomUUID().toString()
        runBlocking { ApiClient.api.chargePurchase(PurchaseRequest(token, "kr.pelvara.common", "point_100", 0, token, 1, "", false, false, "", "", listOf("point_100"))) }
    }

    /** The app's own HTTP client, as RetrofitManager builds it. */
    val appClient: OkHttpClient
        get() = (RetrofitManager::class.java.getDeclaredField("apiAdapter").apply { isAccessible = true }
            .get(RetrofitManager) as Retrofit).callFactory() as OkHttpClient

    companion object {
        val server: RanchatServer get() = RanchatServer.shared

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }
}
