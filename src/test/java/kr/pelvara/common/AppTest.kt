package kr.pelvara.common

import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.RanchatServer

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
        kr.pelvara.common.fcm.FcmType.held = null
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

    companion object {
        val server: RanchatServer get() = RanchatServer.shared

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server
        }
    }
}
