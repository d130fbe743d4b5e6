/*
 * Drives the chat screen through ChatScreen, and a second user through OtherPhone, against the
 * test server's backend, checking the rules for sending, the gender choice, free time, report and
 * block, message rows and incoming events. Each test builds a fresh ChatScreen, which waits for
 * the STOMP link to reconnect as this test's user before any step is taken; most tests then match
 * with an OtherPhone so that there is a partner. Assertions read the app's widgets and message
 * list, Robolectric's toast and dialog shadows, and the backend's records. waitUntil polls until
 * asynchronous network work lands, and time is advanced with idle for the looper alone or with
 * later when the wall clock must move too.
 */
package kr.pelvara.common.chatting

import android.content.ClipboardManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.gender.ReportDialog
import app.stomp.StompManager
import com.google.firebase.messaging.RemoteMessage
import common.utils.ApiClient
import common.utils.PrefUtils
import core.Preferences
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.AppTest
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.fcm.RanchatFcmListenerService
import kr.pelvara.common.payment.PurchaseRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The rules the random chat rests on: what is sent and how, the gender choice, report and block,
 * and which events are shown.
 */
class ChatRulesTest : AppTest() {

    /**
     * Runs the main looper's tasks that fall due within the span, moving only Robolectric's looper
     * clock; idle(0) runs just what is already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    // Lets time pass on both clocks: the looper's and the wall clock.
    private fun later(millis: Long) {
        // The sleep makes real time pass for code that reads the wall clock; the idle then runs
        // the posted work due within the same span.
        Thread.sleep(millis)
        idle(millis)
    }

    /**
     * The cast throws if the latest dialog is not an AlertDialog, so call this only once an alert
     * is known to be showing.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Each call sets up a new service instance and hands it one message whose data map is built
     * from the given pairs.
     */
    private fun fcm(vararg data: Pair<String, String?>) = Robolectric.setupService(RanchatFcmListenerService::class.java)
        .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(*data)).build())

    // The row of the list at a position, as the list draws it.
    private fun row(screen: ChatScreen, position: Int): View {
        // A null convertView makes the adapter inflate a new row, so the result is bound to this
        // position alone and is unaffected by the list's recycling.
        val list = screen.view<ListView>(R.id.list)
        return list.adapter.getView(position, null, list)
    }

    /**
     * Takes one text through each of its states: ignored with no partner, rejected when blank or
     * too long, sent over HTTP while STOMP is down, failed after the partner leaves, retried from
     * the error icon, and caught up after the reconnect.
     */
    @Test
    fun sendingFollowsItsRules() {
        val screen = ChatScreen(this)
        val input = screen.view<EditText>(R.id.inputField)
        val send = screen.view<View>(R.id.button)
        // No one to talk to: nothing happens.
        input.setText("anyone?")
        send.performClick()
        assertTrue(screen.messages.isEmpty())

        val other = OtherPhone(server)
        screen.match(other)
        // The count after matching already includes the rows the match added, so the checks below
        // compare against it rather than against zero.
        val rows = screen.messages.size
        input.setText("   ")
        send.performClick()
        // The 2001-character text raises textLengthExceeded and stays in the field for the user to
        // shorten; neither this attempt nor the blank one adds a row.
        input.setText("x".repeat(2001))
        send.performClick()
        assertEquals(screen.activity.getString(R.string.textLengthExceeded), ShadowToast.getTextOfLatestToast())
        assertEquals(2001, input.text.length)
        assertEquals(rows, screen.messages.size)

        // With the event link down the text goes over HTTP.
        screen.stompDown()
        input.setText("over http")
        send.performClick()
        // isSent on the last row shows that the app itself saw the HTTP send succeed, not only
        // that the backend passed it on.
        waitUntil { other.events("MESSAGE").isNotEmpty() && screen.messages.last().isSent }

        // The other leaves unseen; my text fails, shows the error icon, and is sent again from it.
        other.post("api/v2/disconnect", """{"userId":${Preferences.userId()}}""")
        input.setText("still there?")
        send.performClick()
        // A lambda, so that each check reads the latest alert afresh: the retry brings up a new
        // alert with the same text.
        val refused = { latestAlert().isShowing && latestAlert().findViewById<TextView>(android.R.id.message)!!.text == "You are not connected to anyone." }
        waitUntil { screen.messages.last().failed && refused() }
        latestAlert().dismiss()
        // The last row is the failed text, and its error icon is what triggers the resend.
        val errorIcon = row(screen, screen.messages.size - 1).findViewById<View>(R.id.imageViewError)
        assertEquals(View.VISIBLE, errorIcon.visibility)
        errorIcon.performClick()
        waitUntil { screen.messages.last().failed && refused() }

        // Back on the event link, what was missed arrives.
        screen.stompUp()
        // The start button returning shows that the partner's missed disconnect arrived once STOMP
        // reconnected.
        waitUntil { screen.shown(R.id.startButton) }
        // Exactly one MESSAGE, the one sent over HTTP, so neither failed attempt reached the other
        // side.
        assertEquals(1, other.events("MESSAGE").size)
    }

    @Test
    fun genderChoiceRules() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        // Too few points: wanting a gender needs 10.
        screen.view<View>(R.id.startButton).performClick()
        waitUntil { screen.genderDialog()?.view != null }
        val dialog = screen.genderDialog()!!.requireView()
        // A balance of 0 on screen means the dialog has loaded the user's points before the first
        // submit.
        waitUntil { dialog.findViewById<TextView>(R.id.view_point).text.toString() == "0" }
        // With nothing picked, submitting asks for my own gender first.
        dialog.findViewById<View>(R.id.view_submit).performClick()
        assertEquals(screen.activity.getString(R.string.select_my_gender), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<RadioButton>(R.id.rb_my_gender_male).performClick()
        dialog.findViewById<RadioButton>(R.id.rb_want_gender_female).performClick()
        dialog.findViewById<View>(R.id.view_submit).performClick()
        assertEquals(screen.activity.getString(R.string.not_enough_point), ShadowToast.getTextOfLatestToast())
        // Lacking points keeps the user out of the backend's waiting queue.
        assertFalse(Preferences.userId() in server.backend.waitingUsers())

        // Asked again, the last choices are kept and my own gender is not asked.
        screen.genderDialog()!!.dismiss()
        screen.view<View>(R.id.startButton).performClick()
        // The identity check makes sure a new dialog is read, not the one just dismissed.
        waitUntil { screen.genderDialog()?.view?.let { it !== dialog } == true }
        val again = screen.genderDialog()!!.requireView()
        assertEquals(View.GONE, again.findViewById<View>(R.id.rg_my_gender).visibility)
        assertTrue(again.findViewById<RadioButton>(R.id.rb_my_gender_male).isChecked)
        assertTrue(again.findViewById<RadioButton>(R.id.rb_want_gender_female).isChecked)

        again.findViewById<CheckBox>(R.id.cb_do_not_ask).performClick()
        again.findViewById<RadioButton>(R.id.rb_want_gender_unknown).performClick()
        again.findViewById<View>(R.id.view_submit).performClick()
        waitUntil { Preferences.userId() in server.backend.waitingUsers() }
        // The other wants a specific gender, which costs points, so they buy some first.
        other.buyPoints()
        other.post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"MALE"}""")
        waitUntil { screen.shown(R.id.chatControls) }

        // I leave; the other is told.
        screen.view<View>(R.id.disconnectButton).performClick()
        waitUntil { other.events("DISCONNECT").isNotEmpty() }
        assertTrue(screen.shown(R.id.startButton))

        // Not asked again: the last gender goes straight to the queue, which disconnect leaves.
        screen.view<View>(R.id.startButton).performClick()
        // No dialog opens this time: the saved gender is sent as it is, and the backend records it
        // as MALE.
        waitUntil { Preferences.userId() in server.backend.waitingUsers() && screen.genderDialog() == null }
        assertEquals("MALE", server.backend.userByKey(Preferences.userKey())!!.gender)
        screen.view<View>(R.id.disconnectButton).performClick()
        waitUntil { Preferences.userId() !in server.backend.waitingUsers() }
    }

    @Test
    fun freeSecondsCountDownAndLiftThePointRule() {
        val screen = ChatScreen(this)
        runBlocking {
            // Charges the free_1hour product through the app's API client, so the user holds free
            // time while having no points.
            ApiClient.api.chargePurchase(PurchaseRequest("o1", "p", "free_1hour", 0, "t1", 1, "", false, false, "", "", listOf("free_1hour")))
        }
        screen.view<View>(R.id.startButton).performClick()
        waitUntil { screen.genderDialog()?.view != null }
        val dialog = screen.genderDialog()!!.requireView()
        val left = dialog.findViewById<TextView>(R.id.free_state_t)
        waitUntil { left.visibility == View.VISIBLE }
        // While free time runs, the point row is hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ll_point_with_help).visibility)
        // Reads every digit of the countdown text as one number.
        val seconds = { left.text.filter { it.isDigit() }.toString().toInt() }
        val first = seconds()
        idle(1000)
        // One second of looper time lowers the number by one, so the countdown ticks on the
        // looper's clock.
        assertEquals(first - 1, seconds())
        // Back on the screen, the count starts again from the server's time, still a second a second.
        left.text = ""
        screen.controller.pause().resume()
        waitUntil { left.text.isNotEmpty() }
        val again = seconds()
        idle(1000)
        assertEquals(again - 1, seconds())

        dialog.findViewById<RadioButton>(R.id.rb_my_gender_female).performClick()
        dialog.findViewById<RadioButton>(R.id.rb_want_gender_male).performClick()
        dialog.findViewById<View>(R.id.view_submit).performClick()
        waitUntil { Preferences.userId() in server.backend.waitingUsers() }
        // Wanting a gender while on free time charged nothing: the balance stays at 0.
        assertEquals(0, server.backend.userByKey(Preferences.userKey())!!.point)
        screen.view<View>(R.id.disconnectButton).performClick()
        waitUntil { Preferences.userId() !in server.backend.waitingUsers() }
    }

    @Test
    fun reportAndBlockReachTheBackend() {
        // Vibration is turned off before matching, so the match below vibrates for 0 ms.
        PrefUtils.putBoolean("do.not.vibration", true)
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        screen.match(other)
        assertEquals(0L, shadowOf(screen.activity.getSystemService(Vibrator::class.java)).milliseconds)

        screen.view<View>(R.id.reportButton).performClick()
        waitUntil { (screen.activity.supportFragmentManager.findFragmentByTag("reportDialog") as ReportDialog?)?.view != null }
        val report = screen.activity.supportFragmentManager.findFragmentByTag("reportDialog") as ReportDialog
        val reportButton = report.requireView().findViewById<View>(R.id.buttonReport)
        // The report button stays disabled until a reason is picked.
        assertFalse(reportButton.isEnabled)
        report.requireView().findViewById<RadioButton>(R.id.radioButtonReasonThree).performClick()
        // Lets 1600 ms pass on both clocks before the next tap; the same wait comes before the
        // retry further down.
        later(1600)
        // A typed reason is required for DIRECT; a second tap at once is swallowed.
        val toasts = ShadowToast.shownToastCount()
        reportButton.performClick()
        reportButton.performClick()
        // Two taps but only one toast once the looper has run, so the second tap was swallowed.
        idle(0)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(screen.activity.getString(R.string.reportReasonRequired), ShadowToast.getTextOfLatestToast())
        later(1600)
        report.requireView().findViewById<EditText>(R.id.editTextReason).setText("rude")
        reportButton.performClick()
        waitUntil { server.backend.reports().isNotEmpty() }
        val sent = server.backend.reports().single()
        // The third reason is sent as DIRECT, with the typed text as its detail.
        assertEquals(listOf(Preferences.userId(), other.id, "DIRECT", "rude"), listOf(sent.reporterId, sent.reportedId, sent.reasonType, sent.reasonDetail))

        screen.view<View>(R.id.blockButton).performClick()
        // Confirms the block alert, which ends the chat and empties the message list.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { server.backend.blocks().isNotEmpty() && screen.shown(R.id.startButton) }
        assertEquals(Preferences.userId() to other.id, server.backend.blocks().single())
        assertTrue(screen.messages.isEmpty())
    }

    @Test
    fun textRowsNameOnceAndCopyByLongPress() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        screen.match(other)
        screen.view<EditText>(R.id.inputField).setText("mine")
        screen.view<View>(R.id.button).performClick()
        listOf("theirs", "again").forEach {
            other.post("api/v3/text-message/send", """{"otherUserId":${Preferences.userId()},"message":"$it"}""")
        }
        waitUntil { screen.messages.last().text == "again" }
        // The last three rows are mine, then the two texts of the other.
        val n = screen.messages.size
        // The other's name shows once for a run of their messages.
        val name = { position: Int -> row(screen, position).findViewById<View>(R.id.textViewStrangerName).visibility }
        // The name is hidden on my row, shown on the first row of their run, and hidden on the
        // second.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(name(n - 3), name(n - 2), name(n - 1)))

        val clipboard = screen.activity.getSystemService(ClipboardManager::class.java)
        // My row and theirs hold their text in different views, so each one is long-pressed in its
        // own view.
        listOf(n - 3 to R.id.textViewMessageMe, n - 2 to R.id.textViewMessageOther).forEach { (position, id) ->
            row(screen, position).findViewById<View>(id).performLongClick()
            val menu = latestAlert().listView
            // The first item of the long-press menu copies the text and shows a toast.
            menu.performItemClick(menu.adapter.getView(0, null, menu), 0, 0)
            val text = screen.messages[position].text
            assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text)
            assertEquals("Copied: $text", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun eventsShownOnlyWhenTheyBelongHere() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        screen.match(other)
        val rows = screen.messages.size

        // A notice for another country, an event of a stranger and an uninstall ping show nothing.
        server.notice("ZZ", "not for me")
        // This fromToken does not match the partner's token.
        fcm("type" to "MESSAGE", "fromToken" to "someone else", "message" to "stray")
        // The uninstall flag keeps this message from being shown even though it comes from the
        // partner's token.
        fcm("uninstall" to "true", "type" to "MESSAGE", "fromToken" to Preferences.getOtherToken(), "message" to "gone")
        other.post("api/v3/text-message/send", """{"otherUserId":${Preferences.userId()},"message":"after"}""")
        waitUntil { screen.messages.last().text == "after" }
        // Exactly one new row, for "after", so none of the three events before it added one.
        assertEquals(rows + 1, screen.messages.size)

        // A type this version does not know gets its own row.
        fcm("type" to "SOMETHING_NEW")
        waitUntil { screen.messages.last().type == MessageType.UNKNOWN }
        val unknown = row(screen, screen.messages.size - 1)
        assertEquals(View.VISIBLE, unknown.findViewById<View>(R.id.layoutUnknownMessage).visibility)
        // Its tap opens the store; the same row reused for a text opens nothing.
        unknown.findViewById<View>(R.id.layoutUnknownMessage).performClick()
        // The tap opens the store page for the app's own package.
        assertEquals("market://details?id=kr.pelvara.common", shadowOf(screen.activity).nextStartedActivity.dataString)
        val list = screen.view<ListView>(R.id.list)
        // Rebinding the unknown row as a text row: performClick returns false because no click
        // listener is left on it.
        assertFalse(list.adapter.getView(screen.messages.size - 2, unknown, list).performClick())

        // A new socket gets no event twice: what came was acknowledged.
        ChatScreen.dropStomp()
        waitUntil(10000) { !StompManager.isConnected() }
        waitUntil(10000) { StompManager.isConnected() }
        later(500)
        // After the forced reconnect there are still only the two rows added earlier, so no event
        // was delivered a second time.
        assertEquals(rows + 2, screen.messages.size)

        // The same DISCONNECT twice leaves one marker.
        val left = arrayOf("type" to "DISCONNECT", "fromToken" to Preferences.getOtherToken(), "message" to "bye", "createdAt" to "2026-01-01T00:00:00.000+0000")
        fcm(*left)
        fcm(*left)
        waitUntil { screen.shown(R.id.startButton) }
        assertEquals(1, screen.messages.count { it.type == MessageType.DISCONNECT })

        // A new Firebase token is kept and told to the backend.
        Robolectric.setupService(RanchatFcmListenerService::class.java).onNewToken("fcm-123")
        assertEquals("fcm-123", PrefUtils.getString(PrefUtils.FCM_TOKEN, null))
        // The new token is stored locally at once and reaches the backend's user record
        // asynchronously.
        waitUntil { server.backend.userByKey(Preferences.userKey())!!.fcmToken == "fcm-123" }
    }

    @Test
    fun anAllowedRoomShowsInTheDrawer() {
        val screen = ChatScreen(this)
        val other = OtherPhone(server)
        // Another user's room is created through the app's API, and the other person then allows
        // it.
        val roomId = runBlocking { ApiClient.api.createRoom(other.id).body()!! }
        other.putForm("api/v1/rooms/allow", "roomId" to roomId)
        waitUntil { screen.view<ListView>(R.id.roomList).adapter?.count == 1 }
        // The drawer names the room's member Stranger followed by their id.
        assertEquals("Stranger${other.id}", screen.view<ListView>(R.id.roomList).adapter.getItem(0))
    }
}
