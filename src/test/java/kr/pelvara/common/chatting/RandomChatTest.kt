/*
 * Runs the main chat path end to end, with ChatScreen standing for this user and OtherPhone for
 * the partner, against the test server's backend: queueing, a match, text and typing both ways,
 * the partner leaving, and events arriving over FCM and STOMP. Assertions read the screen's
 * widgets and message list, the vibrator shadow, the ticker and the events the backend records for
 * the other side. The last test drives StompClient directly, with no screen, checking that its
 * connections and subscriptions end when their coroutines stop.
 */
package kr.pelvara.common.chatting

import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.network.RequestInterceptor
import app.stomp.StompClient
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.robinhood.ticker.TickerView
import core.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kr.pelvara.common.AppTest
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.fcm.RanchatFcmListenerService
import kr.pelvara.common.stomp.Event
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import repository.MessageRepository

/**
 * The random chat as a user runs it: start, be matched, talk both ways, the other side leaves;
 * events come in over STOMP and FCM.
 */
class RandomChatTest : AppTest() {

    @Test
    fun startWaitsThenChatsWithTheMatchedPerson() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        screen.start()
        // While waiting in the queue, the loading panel takes the place of the start button.
        assertTrue(screen.shown(R.id.loadingPanel))
        assertFalse(screen.shown(R.id.startButton))

        // The other wants a specific gender, which costs points, so they buy some first.
        other.buyPoints()
        other.post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"MALE"}""")
        waitUntil { screen.shown(R.id.chatControls) }
        assertFalse(screen.shown(R.id.loadingPanel))
        assertEquals("Stranger${other.id}", screen.text(R.id.titleText))
        assertEquals("FEMALE", screen.text(R.id.subtitleText))
        // A match adds two SYSTEM rows, the second being the backend's connect notice.
        assertEquals(listOf(MessageType.SYSTEM, MessageType.SYSTEM), screen.messages.map { it.type })
        assertEquals(standin.Backend.CONNECT_NOTICE, screen.messages[1].text)
        // A match vibrates for 10 ms when vibration has not been turned off.
        assertEquals(10L, shadowOf(screen.activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun aPaidMatchShowsThePointsLeft() {
        val screen = ChatScreen(this)
        buyPoints()
        screen.view<View>(R.id.startButton).performClick()
        // The dialog shows the 100 points just bought before the choice is submitted.
        waitUntil { screen.genderDialog()?.view?.findViewById<TextView>(R.id.view_point)?.text.toString() == "100" }
        val dialog = screen.genderDialog()!!.requireView()
        listOf(R.id.rb_my_gender_male, R.id.rb_want_gender_female, R.id.view_submit).forEach { dialog.findViewById<View>(it).performClick() }
        waitUntil { Preferences.userId() in server.backend.waitingUsers() }
        OtherPhone(server).post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"UNKNOWN"}""")
        // Wanting a gender costs 10, so the ticker goes from 100 to 90 once the paid match is
        // made.
        waitUntil { screen.view<TickerView>(R.id.ticker).text == "90" }
    }

    @Test
    fun textGoesBothWaysAndTypingShows() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        screen.match(other)

        screen.view<EditText>(R.id.inputField).setText("  hello there ")
        // Typing alone sends a TYPING event, before any send.
        waitUntil { other.events("TYPING").isNotEmpty() }
        screen.view<android.view.View>(R.id.button).performClick()
        waitUntil { other.events("MESSAGE").isNotEmpty() && screen.messages.last().isSent }
        // The text arrives trimmed, and the input field is cleared.
        assertEquals("hello there", other.events("MESSAGE").single()["message"].asString)
        assertEquals("", screen.text(R.id.inputField))

        // The other's typing goes up on their own STOMP socket rather than through an HTTP call.
        other.stompSend(this, "typing", JsonObject().apply { addProperty("otherUserId", Preferences.userId()); addProperty("message", "h") })
        waitUntil { screen.shown(R.id.typingText) }
        assertEquals("Stranger${other.id} is typing…", screen.text(R.id.typingText))

        other.post("api/v3/text-message/send", """{"otherUserId":${Preferences.userId()},"message":"hi back"}""")
        waitUntil { screen.messages.last().type == MessageType.OTHER_TEXT }
        assertEquals("hi back", screen.messages.last().text)
        // A new message from the other hides the typing line.
        assertFalse(screen.shown(R.id.typingText))
        // What I read is told to the other side.
        waitUntil { other.events("READ_MESSAGE").isNotEmpty() }
    }

    @Test
    fun theOtherSideLeavingBringsBackTheStart() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        screen.match(other)

        other.post("api/v2/disconnect", """{"userId":${Preferences.userId()}}""")
        waitUntil { screen.shown(R.id.startButton) }
        assertFalse(screen.shown(R.id.chatControls))
        // The last two rows are the DISCONNECT marker, then the system record of who left.
        val (marker, record) = screen.messages.takeLast(2)
        assertEquals(MessageType.DISCONNECT, marker.type)
        assertEquals("Stranger${other.id} left the chat.", record.text)
        // The marker is dated 1 ms before the record.
        assertEquals(record.date!!.time - 1, marker.date!!.time)
        // The partner's token is cleared once they leave.
        assertEquals(null, Preferences.getOtherToken())
    }

    @Test
    fun eventsComeInOverFcmAndStomp() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        screen.match(other)

        // Firebase hands the service a message of the other person.
        val fcm = Robolectric.setupService(RanchatFcmListenerService::class.java)
        fcm.onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(
            "type" to "MESSAGE", "fromToken" to Preferences.getOtherToken(), "userId" to other.id.toString(), "message" to "by fcm"
        )).build())
        waitUntil { screen.messages.last().text == "by fcm" }
        assertEquals(MessageType.OTHER_TEXT, screen.messages.last().type)
        // The message is also stored in the repository; loadMessages(null, 1) returns it as its
        // one row.
        assertEquals("by fcm", MessageRepository.loadMessages(null, 1).single().toMessage().text)

        // The backend's notice comes on the STOMP queue.
        server.notice(server.backend.userByKey(Preferences.userKey())!!.countryCode, "maintenance at noon")
        // The notice is addressed by the user's country code, which is read from the backend's
        // record.
        waitUntil { screen.messages.last().text == "maintenance at noon" }
    }

    @Test
    fun theEventLinkStopsCleanly() {
        val link = StompClient(OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build(), 100L).apply { url = server.stompUrl }
        runBlocking(Dispatchers.IO) {
            // Stopped, the link closes its socket, so the next start opens a new one.
            repeat(2) { withTimeout(5000) { link.connect().first { it.type == Event.EventType.OPENED } } }
            // Two listeners of one topic, each stopped on its own.
            val listeners = List(2) { launch { link.subscribe("/queue/users/0-ranchat").collect() } }
            // The delay gives both collectors time to subscribe before they are cancelled.
            delay(200)
            // collect never returns on its own, so each listener is cancelled and then joined,
            // which ends runBlocking only once both have stopped.
            listeners.forEach { it.cancelAndJoin() }
        }
    }
}
