package kr.pelvara.common.chatting

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.gender.GenderSelectDialog
import app.stomp.StompClient
import app.stomp.StompManager
import com.google.gson.JsonObject
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.robolectric.Robolectric

/**
 * The main screen as the user launches it, with the app's event channel (STOMP) open for this
 * test's user, and the steps a user takes on it.
 */
class ChatScreen(private val test: AppTest) {

    val controller = Robolectric.buildActivity(ChattingActivity::class.java).setup()
    val activity: ChattingActivity get() = controller.get()
    val messages get() = (activity.findViewById<android.widget.ListView>(R.id.list).adapter as app.chatting.balloon.MessageListAdapter).messages

    init {
        // StompManager is one object for the whole JVM, so its socket may still be a former test's
        // user: a dropped socket makes the app reconnect, and subscribe, as this test's user.
        test.waitUntil { Preferences.userId() != 0L && webSocket.get(stomp()) != null }
        (stomp() as StompClient).url = AppTest.server.stompUrl
        dropStomp()
        test.waitUntil(10000) { StompManager.isConnected() }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun genderDialog() = activity.supportFragmentManager.findFragmentByTag("GenderSelectDialog") as GenderSelectDialog?

    /** Start, choose my gender (anyone wanted), and wait in the queue. */
    fun start(myGender: Int = R.id.rb_my_gender_male) {
        view<View>(R.id.startButton).performClick()
        test.waitUntil { genderDialog()?.view != null }
        genderDialog()!!.requireView().findViewById<RadioButton>(myGender).performClick()
        genderDialog()!!.requireView().findViewById<View>(R.id.view_submit).performClick()
        test.waitUntil { Preferences.userId() in AppTest.server.backend.waitingUsers() }
    }

    /** Start and be matched with the other person, who wants anyone. */
    fun match(other: OtherPhone) {
        start()
        other.post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"UNKNOWN"}""")
        test.waitUntil { shown(R.id.chatControls) }
    }

    /** The backend can't be reached: the event link drops and its reconnects fail until stompUp(). */
    fun stompDown() {
        (stomp() as StompClient).url = "ws://127.0.0.1:9/ws/websocket"
        dropStomp()
        test.waitUntil { !StompManager.isConnected() }
    }

    /** The event link comes back, at the backend or at another server's address. */
    fun stompUp(url: String = AppTest.server.stompUrl) {
        (stomp() as StompClient).url = url
        test.waitUntil(10000) { StompManager.isConnected() }
    }

    companion object {
        private fun stomp() = StompManager::class.java.getDeclaredField("socket").apply { isAccessible = true }.get(null)

        private val webSocket = StompClient::class.java.getDeclaredField("webSocket").apply { isAccessible = true }

        fun dropStomp() = (webSocket.get(stomp()) as WebSocket).cancel()
    }
}

/** The other person's STOMP SEND, as their phone would: one frame on their own socket. */
fun OtherPhone.stompSend(test: AppTest, topic: String, body: JsonObject) {
    val opened = java.util.concurrent.CountDownLatch(1)
    val socket = OkHttpClient().newWebSocket(
        Request.Builder().url(AppTest.server.stompUrl).header("X-User-Key", key).build(),
        object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                if (text.startsWith("CONNECTED")) opened.countDown()
            }
        })
    socket.send("CONNECT\naccept-version:1.2\n\n\u0000")
    check(opened.await(5, java.util.concurrent.TimeUnit.SECONDS))
    socket.send("SEND\ndestination:/ranchat/$topic\n\n$body\u0000")
    socket.close(1000, null)
}
