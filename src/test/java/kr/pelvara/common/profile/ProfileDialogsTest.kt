/*
 * Exercises the profile dialogs end to end through the chat main screen, typing into their fields
 * and checking how input is filtered, when buttons enable, and what reaches the backend. The
 * dialog helper clicks a control and waits for the tagged DialogFragment to have a view. The
 * closed helper tells that it is gone. Timer behaviour is checked by advancing the main looper's
 * clock second by second rather than waiting in real time.
 */
package kr.pelvara.common.profile

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.PhoneAuthProvider
import com.robinhood.ticker.TickerView
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.ChatScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The nickname, point transfer and phone verification dialogs, opened from the main screen. */
class ProfileDialogsTest : AppTest() {

    /**
     * Calls the backend on each use, so assertions see changes the dialogs have just made.
     */
    private fun me() = server.backend.user(Preferences.userId())!!

    /** Presses the control and answers the view of the dialog that it opens. */
    private fun ChatScreen.dialog(control: View, tag: String): View {
        control.performClick()
        // Waits for the fragment's view, not just the fragment, because a DialogFragment is found
        // by tag before its view exists; requireView below then has a view to return.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * True once the tagged fragment is removed; it is also true if the dialog never opened, which
     * emptyInputsAndLimitsAreRefused relies on.
     */
    private fun ChatScreen.closed(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) == null

    private fun View.edit(id: Int) = findViewById<EditText>(id)

    private fun View.button(id: Int) = findViewById<Button>(id)

    @Test
    fun nicknameTransferAndPhoneReachTheBackend() {
        val chat = ChatScreen(this)
        // Nickname, from my name in the drawer
        var sheet = chat.dialog(chat.view(R.id.drawerNickname), "NicknameChangeDialog")
        // The field drops spaces as they are typed, so "Sunny Day" reads back as "SunnyDay".
        sheet.edit(R.id.editTextNickname).setText("Sunny Day")
        assertEquals("SunnyDay", sheet.edit(R.id.editTextNickname).text.toString())
        sheet.button(R.id.buttonChange).performClick()
        waitUntil { chat.closed("NicknameChangeDialog") }
        assertEquals("SunnyDay", me().nickname)
        // The drawer label shows the new name, not only the backend.
        assertEquals("SunnyDay", chat.text(R.id.drawerNickname))

        // Points, to the opponent through the avatar in the profile header
        val other = OtherPhone(server)
        // Points are bought first so the balance covers the 30 sent below.
        buyPoints()
        chat.match(other)
        sheet = chat.dialog(chat.view(R.id.avatar), "PointTransferDialog")
        // The amount field stays disabled until the dialog has loaded the balance; typing before
        // then would be lost.
        waitUntil { sheet.edit(R.id.editTextPointAmount).isEnabled }
        // The balance is read before the transfer; afterwards it must be 30 lower, and the
        // opponent, who starts at 0, must hold 30.
        val mine = me().point
        assertEquals(mine.toString(), sheet.findViewById<TextView>(R.id.textViewPoint).text.toString())
        sheet.edit(R.id.editTextPointAmount).setText("30")
        sheet.button(R.id.buttonTransfer).performClick()
        waitUntil { chat.closed("PointTransferDialog") }
        assertEquals(mine - 30, me().point)
        val theirs = server.backend.user(other.id)!!
        assertEquals(30, theirs.point)
        // The toast is formatted with the opponent's nickname and the amount.
        assertEquals(chat.activity.getString(R.string.transferSuccess, theirs.nickname, 30), ShadowToast.getTextOfLatestToast())
        // The main screen's points follow
        waitUntil { chat.view<TickerView>(R.id.ticker).text == (mine - 30).toString() }

        // Phone, by the code the backend sent: Play services hands the SMS to the app, the code fills itself in
        sheet = chat.dialog(chat.view(R.id.drawerPhoneVerify), "PhoneVerifyDialog")
        // Dashes are stripped, so "010-1234-5678" is stored as "01012345678".
        sheet.edit(R.id.editTextPhoneNumber).setText("010-1234-5678")
        assertEquals("01012345678", sheet.edit(R.id.editTextPhoneNumber).text.toString())
        sheet.button(R.id.buttonRequestCode).performClick()
        // Waits both for the backend to hold an SMS for the number and for the countdown to show.
        waitUntil { server.backend.sms("01012345678") != null && sheet.findViewById<View>(R.id.textViewTimer).isShown }
        // The request button stays disabled while the countdown runs.
        assertFalse(sheet.button(R.id.buttonRequestCode).isEnabled)
        // Broadcasting SMS_RETRIEVED with a success status and the backend's message plays Play
        // services' part; the dialog takes the code from that message.
        chat.activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.backend.sms("01012345678")))
        // Verify enables only once the code has been filled in from the SMS.
        waitUntil { sheet.button(R.id.buttonVerify).isEnabled }
        sheet.button(R.id.buttonVerify).performClick()
        waitUntil { chat.closed("PhoneVerifyDialog") }
        assertEquals("01012345678", me().phone)
    }

    @Test
    fun emptyInputsAndLimitsAreRefused() {
        val chat = ChatScreen(this)
        val nickname = chat.dialog(chat.view(R.id.drawerNickname), "NicknameChangeDialog")
        // Blank input is stripped to nothing, so Change stays disabled.
        nickname.edit(R.id.editTextNickname).setText("   ")
        assertEquals("", nickname.edit(R.id.editTextNickname).text.toString())
        assertFalse(nickname.button(R.id.buttonChange).isEnabled)
        nickname.button(R.id.buttonCancel).performClick()
        waitUntil { chat.closed("NicknameChangeDialog") }

        // No transfer without an opponent; with one, only 1..my points
        chat.view<View>(R.id.avatar).performClick()
        // Idling the main looper lets any dialog the click would open be added, so its absence is
        // a real result and not a timing gap.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chat.closed("PointTransferDialog"))
        buyPoints()
        chat.match(OtherPhone(server))
        val transfer = chat.dialog(chat.view(R.id.avatar), "PointTransferDialog")
        val amount = transfer.edit(R.id.editTextPointAmount)
        waitUntil { amount.isEnabled }
        // An emptied field reads back as "0", which cannot be transferred.
        amount.setText("")
        assertEquals("0", amount.text.toString())
        assertFalse(transfer.button(R.id.buttonTransfer).isEnabled)
        // The leading zero is dropped; with a balance of 100, "100" enables Transfer and "101"
        // does not.
        amount.setText("0100")
        assertEquals("100", amount.text.toString())
        assertTrue(transfer.button(R.id.buttonTransfer).isEnabled)
        amount.setText("101")
        assertFalse(transfer.button(R.id.buttonTransfer).isEnabled)

        // Closed while its request is out, the sheet takes the loading dialog with it
        val loading = synchronized(server.backend.lock) {
            amount.setText("1")
            transfer.button(R.id.buttonTransfer).performClick()
            // Idling shows the loading dialog, which getLatestDialog captures before the sheet is
            // dismissed.
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog().also { (chat.activity.supportFragmentManager.findFragmentByTag("PointTransferDialog") as DialogFragment).dismiss() }
        }
        // After the lock is released, both the sheet and its loading dialog must be gone.
        waitUntil { chat.closed("PointTransferDialog") && !loading.isShowing }
    }

    @Test
    fun phoneVerifyRules() {
        val chat = ChatScreen(this)
        // Looks the fragment up again at each call, since a reopened dialog is a new fragment.
        val fragment = { chat.activity.supportFragmentManager.findFragmentByTag("PhoneVerifyDialog") as DialogFragment }
        val sheet = chat.dialog(chat.view(R.id.drawerPhoneVerify), "PhoneVerifyDialog")
        val phone = sheet.edit(R.id.editTextPhoneNumber)
        val request = sheet.button(R.id.buttonRequestCode)
        // Only a mobile number can ask for a code
        phone.setText("12345")
        // "12345" is not a mobile number, so no code can be asked for.
        assertFalse(request.isEnabled)

        // Firebase: the code the sign-in service sent; a wrong one is refused
        server.backend.authType = "firebase"
        try {
            phone.setText("01098765432")
            request.performClick()
            waitUntil { PhoneAuthProvider.lastSentCode() != null && sheet.findViewById<View>(R.id.textViewTimer).isShown }
            val code = PhoneAuthProvider.lastSentCode()
            // Chooses a code that surely differs from the one sent, whatever that one is.
            sheet.edit(R.id.editTextVerifyCode).setText(if (code == "000000") "111111" else "000000")
            sheet.button(R.id.buttonVerify).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "인증코드를 잘못 입력했습니다" }
            // A refused code leaves no idToken on the user.
            assertNull(me().idToken)
            sheet.edit(R.id.editTextVerifyCode).setText(code)
            sheet.button(R.id.buttonVerify).performClick()
            waitUntil { chat.closed("PhoneVerifyDialog") }
            assertTrue(me().idToken!!.isNotBlank())
        } finally {
            server.backend.authType = "sms"
        }

        // SMS: the countdown runs 2 minutes, then a new code may be asked for
        val again = chat.dialog(chat.view(R.id.drawerPhoneVerify), "PhoneVerifyDialog")
        val requestAgain = again.button(R.id.buttonRequestCode)
        again.edit(R.id.editTextPhoneNumber).setText("01098765432")
        requestAgain.performClick()
        waitUntil { again.findViewById<View>(R.id.textViewTimer).isShown }
        // One second after the request, the timer reads 02:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("02:00", again.findViewById<TextView>(R.id.textViewTimer).text.toString())
        assertFalse(requestAgain.isEnabled)
        // After 119 more seconds, 120 in all, it reads 00:01, and the request button is already
        // enabled again.
        repeat(119) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals("00:01", again.findViewById<TextView>(R.id.textViewTimer).text.toString())
        assertTrue(requestAgain.isEnabled)
        // Asked again, the count starts over
        val toasts = ShadowToast.shownToastCount()
        requestAgain.performClick()
        // A new toast shows that the repeated request has been answered before the clock is
        // advanced.
        waitUntil { ShadowToast.shownToastCount() > toasts }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("02:00", again.findViewById<TextView>(R.id.textViewTimer).text.toString())
        assertFalse(requestAgain.isEnabled)

        // Back does not close it: twice in a row leaves the app
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        // Back is dispatched to the dialog itself: the first press only shows the exit toast and
        // keeps the dialog, and the second finishes the activity.
        fragment().dialog!!.dispatchKeyEvent(back)
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(chat.activity.isFinishing)
        assertTrue(again.isShown)
        fragment().dialog!!.dispatchKeyEvent(back)
        assertTrue(chat.activity.isFinishing)
    }
}
