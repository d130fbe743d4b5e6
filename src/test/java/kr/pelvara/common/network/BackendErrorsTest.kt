/*
 * Robolectric tests of how the app reacts to backend errors and transport failures, through
 * dialogs, toasts, started screens and failed STOMP sends. Some tests call the app's API against
 * the test backend. Others point client(), the app's own HTTP client with a chosen read timeout,
 * at a MockWebServer or at loopback socket servers that produce exact statuses and failures.
 * dialogWith() finds the newest showing AlertDialog whose message matches. awaitStarted() drains
 * the activity's started intents until one matches. Tests that change shared state, such as
 * reports or the STOMP connection, restore it afterwards so that later tests start clean.
 */
package kr.pelvara.common.network

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.AppHolder
import app.stomp.StompManager
import common.utils.ApiClient
import core.Preferences
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.ChatScreen
import kr.pelvara.common.chatting.http.ChatForm
import kr.pelvara.common.message.MailBoxActivity
import kr.pelvara.common.payment.PaymentActivity
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * What the user sees when the backend fails or answers an error status.
 */
class BackendErrorsTest : AppTest() {

    /**
     * The application object supplies the strings that the shown dialogs and toasts are compared
     * with.
     */
    private val app get() = AppHolder.application

    /** The dialog on screen that shows this text. */
    private fun dialogWith(text: String): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }

    private fun awaitDialog(text: String): AlertDialog {
        // dialogWith is run once more after the wait, so the returned value cannot be null.
        waitUntil { dialogWith(text) != null }
        return dialogWith(text)!!
    }

    /**
     * Each call to nextStartedActivity takes the next intent off the activity's queue, so the wait
     * steps through every started intent until one matches.
     */
    private fun awaitStarted(activity: android.app.Activity, found: (Intent) -> Boolean) =
        waitUntil { shadowOf(activity).nextStartedActivity?.let(found) == true }

    // The app's own client, as RetrofitManager builds it, for servers of the test's own.
    private fun client(readTimeoutMillis: Long = 10_000) =
        appClient.newBuilder().readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS).build()

    /**
     * The call blocks until the response arrives, and use closes it once the status code has been
     * read.
     */
    private fun get(url: HttpUrl) = client().newCall(Request.Builder().url(url).build()).execute().use { it.code }

    /** A loopback server that treats each connection with answer. */
    private fun rawServer(answer: (Socket) -> Unit) = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { server ->
        thread(isDaemon = true) { while (true) runCatching { server.accept().use(answer) }.onFailure { if (server.isClosed) return@thread } }
    }

    @Test
    fun suspendedUserIsToldAndTheAppCloses() {
        // A user id of 0 means the app has not signed in yet.
        waitUntil { Preferences.userId() != 0L }
        val me = Preferences.userId()
        // Each report comes from a new phone, so three distinct users report this one.
        val reporters = List(3) { OtherPhone(server).apply { postForm("api/v3/report", "otherUserId" to me, "reasonType" to "ABUSE") } }
        try {
            val mailbox = Robolectric.buildActivity(MailBoxActivity::class.java).setup().get()
            // Confirming the suspension dialog is what closes the mail box.
            awaitDialog("This account is suspended after reports by other users.").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { mailbox.isFinishing }
        } finally {
            // The stand-in's STOMP session may be this user's: lift the suspension for the tests after this one.
            reporters.forEach { it.delete("api/v1/report?reportedUserId=$me") }
        }
    }

    @Test
    fun statusesFromTheBackendRules() {
        // A resumed screen is needed so that 402 opens a screen and 400 shows a dialog, not a
        // toast.
        val screen = Robolectric.buildActivity(ChattingActivity::class.java).setup()
        waitUntil { Preferences.userId() != 0L }
        val other = OtherPhone(server)

        // Points short: the payment screen opens.
        assertEquals(402, runBlocking { ApiClient.api.transferPoint(other.id, 1000) }.code())
        awaitStarted(screen.get()) { it.component?.className == PaymentActivity::class.java.name }

        // 400: the server's own message.
        assertEquals(400, runBlocking { ApiClient.api.updateNickname("") }.code())
        // The dialog shows the message text from the server's 400 body.
        awaitDialog("A nickname has 1 to 20 characters.")

        // Receipts of STOMP sends show the same dialogs, and the send fails.
        waitUntil { StompManager.isConnected() }
        var failed = false
        // The backend is expected to refuse this send with "No such room.", and the send's second
        // callback marks it failed.
        StompManager.send("text_message", ChatForm(other.id, null, "hi", null, 999_999L, false), {}, { failed = true })
        awaitDialog("No such room.")
        assertTrue(failed)

        // Points short with no screen in front: a toast.
        screen.pause()
        // With the only screen paused, the same 402 falls back to a toast.
        runBlocking { ApiClient.api.transferPoint(other.id, 1000) }
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.payed_feature) }
    }

    @Test
    fun statusesWithoutABackendRule() {
        val screen = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        val serverError = app.getString(R.string.server_error)
        // Responses are taken in the order they were queued, so each get below receives the next
        // one.
        MockWebServer().use { web ->
            // Empty bodies (no message), a body that is not JSON, and a 5xx whose body is not read.
            web.enqueue(MockResponse().setResponseCode(401))
            web.enqueue(MockResponse().setResponseCode(401).setBody("Unauthorized"))
            web.enqueue(MockResponse().setResponseCode(405))
            web.enqueue(MockResponse().setResponseCode(503).setBody("{\"message\":\"busy\"}"))
            web.enqueue(MockResponse().setResponseCode(426))

            // Both 401s, the one with an empty body and the one with a plain-text body, give the
            // banned-user dialog.
            repeat(2) {
                assertEquals(401, get(web.url("/")))
                awaitDialog(app.getString(R.string.banned_user_description)).dismiss()
            }
            assertEquals(405, get(web.url("/")))
            awaitDialog(serverError).dismiss()
            // The 503's message "busy" is not shown, and only the generic server error appears.
            assertEquals(503, get(web.url("/")))
            awaitDialog(serverError).dismiss()

            // Update needed: the button opens the store's page of this app.
            assertEquals(426, get(web.url("/")))
            val update = awaitDialog(app.getString(R.string.updateMessage))
            assertEquals(app.getString(R.string.update), update.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The intent is a market URI that names this app's package.
            awaitStarted(screen) { it.action == Intent.ACTION_VIEW && it.dataString == "market://details?id=kr.pelvara.common" }
        }
    }

    @Test
    fun aFailedReceiptWithoutTextFailsTheSend() {
        val screen = ChatScreen(this)
        var beats = 0
        MockWebServer().use { web ->
            // An event server that wants no heart-beats and fails a send with a bare status.
            web.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Blank frames are heart-beats, and they are counted to prove none were sent.
                    if (text.isBlank()) beats++
                    if (text.startsWith("CONNECT\n")) webSocket.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000")
                    // Only frames that carry a receipt header get an answer, and all others return
                    // here.
                    val receipt = Regex("receipt-id:(.+)").find(text)?.groupValues?.get(1) ?: return
                    // The answer reuses the receipt id and reports fail with status 500 but no
                    // message text.
                    webSocket.send("MESSAGE\nreceipt-id:$receipt\n\n{\"result\":\"fail\",\"status\":\"500\"}\u0000")
                }
            }))
            screen.stompDown()
            // The app's connection is moved to the mock server by turning its http URL into ws.
            screen.stompUp(web.url("/").toString().replaceFirst("http", "ws"))
            var failed = false
            StompManager.send("text_message", ChatForm(1L, null, "hi", null, null, false), {}, { failed = true })
            awaitDialog(app.getString(R.string.server_error))
            assertTrue(failed)
            // "heart-beat:0,0" in CONNECTED asks for no heart-beats, so the client sent no blank
            // frames.
            assertEquals(0, beats)
            screen.stompDown()
            // Calling stompUp without a URL reconnects to the usual event server for later tests.
            screen.stompUp()
        }
    }

    @Test
    fun transportFailuresBecomeCodeZeroWithAToast() {
        Robolectric.buildActivity(ChattingActivity::class.java).setup()
        val network = app.getString(R.string.network_unavailable)
        // Closing the socket at once leaves a free port on which nothing listens, so connecting is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Takes connections (the backlog) but never answers.
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // The status line has no code, so the response cannot be parsed.
        val badStatus = rawServer { it.getOutputStream().write("HTTP/1.1 OK\r\n\r\n".toByteArray()) }
        // A linger time of 0 makes close send a reset instead of a normal close.
        val reset = rawServer { it.getInputStream().read(ByteArray(4096)); it.setSoLinger(true, 0) }
        // An https request to this plain-HTTP server fails during the TLS handshake.
        val plain = rawServer { it.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".toByteArray()) }
        // A TLS alert: handshake_failure.
        val refusesTls = rawServer { it.getInputStream().read(ByteArray(4096)); it.getOutputStream().write(byteArrayOf(21, 3, 3, 0, 2, 2, 40)) }
        // Each request is paired with the text it must produce, and the .invalid domain never
        // resolves.
        val requests = listOf(
            "http://127.0.0.1:$closedPort/",
            "http://nohost.invalid/",
            "http://127.0.0.1:${silent.localPort}/",
            "http://127.0.0.1:${badStatus.localPort}/",
            "http://127.0.0.1:${reset.localPort}/",
            "https://127.0.0.1:${plain.localPort}/",
            "https://127.0.0.1:${refusesTls.localPort}/"
        ).map { Request.Builder().url(it).build() to network } +
            // A local file that is gone, as an upload's body.
            (Request.Builder().url("http://127.0.0.1:${silent.localPort}/")
                .post(File(app.cacheDir, "gone.jpg").asRequestBody()).build() to app.getString(R.string.invalid_file))
        waitUntil { Preferences.userId() != 0L }
        // The toast count before the requests lets each request be shown to add exactly one toast.
        val shown = ShadowToast.shownToastCount()
        try {
            requests.forEachIndexed { i, (request, text) ->
                client(readTimeoutMillis = 300).newCall(request).execute().use {
                    // Failures come back as a response with code 0 rather than an exception, and
                    // the URL labels which case failed.
                    assertEquals(request.url.toString(), 0, it.code)
                    assertEquals(text, it.message)
                    assertEquals(text, it.body!!.string())
                }
                // After the request at index i, one more toast has appeared, and its text matches.
                waitUntil { ShadowToast.shownToastCount() == shown + i + 1 && ShadowToast.getTextOfLatestToast() == text }
            }
        } finally {
            // Closing the servers makes each accept loop fail while closed, which ends its daemon
            // thread.
            listOf(silent, badStatus, reset, plain, refusesTls).forEach { it.close() }
        }
    }
}
