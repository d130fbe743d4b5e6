/*
 * Robolectric tests of the bulk-message screen, which is reached from the main screen through the
 * mail box's write button. woman() makes another phone that the backend records as female, and
 * bulkScreen() buys points and then opens the screens in that order. The tests press the gender,
 * count and option radio buttons, then press send. They then check the toasts, the mails the
 * backend stored from this user, and the user's points before and after sending.
 */
package kr.pelvara.common.message

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.friend.mainScreen
import kr.pelvara.common.friend.nickname
import kr.pelvara.common.friend.open
import kr.pelvara.common.friend.person
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class BulkMessageTest : AppTest() {

    /** A woman: the backend learns a gender when its owner asks for a chat. */
    private fun woman(): OtherPhone = person().apply {
        post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"UNKNOWN"}""")
        // Disconnecting right after the connect request closes that request again, while the
        // gender it sent stays known to the backend.
        post("api/v2/disconnect", """{"deviceId":"d"}""")
    }

    private fun bulkScreen(): BulkMessageActivity {
        val main = mainScreen()
        // Points are bought before the screen opens, so it shows 100 held points from the start.
        buyPoints()
        val box = open(main, R.id.drawerMailBox, MailBoxActivity::class.java)
        val bulk = open(box, R.id.writeButton, BulkMessageActivity::class.java)
        // Waiting for the points line means the screen has loaded the user's points before any
        // button is pressed.
        waitUntil { bulk.findViewById<TextView>(R.id.textViewNeedPoint).isShown }
        return bulk
    }

    /**
     * Views are clicked in the order given, so a later radio button replaces an earlier choice
     * from the same group.
     */
    private fun BulkMessageActivity.press(vararg ids: Int) = ids.forEach { findViewById<Button>(it).performClick() }

    @Test
    fun sendToWomen() {
        val first = woman()
        val second = woman()
        val bulk = bulkScreen()
        bulk.press(R.id.radioButtonFemale, R.id.radioButtonCount10, R.id.radioButtonOptionNo)
        val need = bulk.findViewById<TextView>(R.id.textViewNeedPoint)
        // Ten receivers at 5 points each need 50, shown against the 100 held.
        assertEquals(bulk.getString(R.string.need_bulk_message_point, 50, 100), need.text.toString())
        bulk.findViewById<EditText>(R.id.editTextMessage).setText("hello all")
        bulk.press(R.id.buttonSend)

        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Sent to") == true }
        // The newest women first, each named in the toast and each with the mail
        val receivers = ShadowToast.getTextOfLatestToast().lines().drop(1)
        // second was created after first, so newest-first order puts second ahead of first.
        assertEquals(listOf(second.nickname(), first.nickname()), receivers.take(2))
        assertEquals(bulk.getString(R.string.success_bulk_message, receivers.size, receivers.joinToString("\n")),
            ShadowToast.getTextOfLatestToast())
        val sent = server.backend.mails().filter { it.fromId == Preferences.userId() }
        // The backend holds exactly one mail from this user for each name in the toast.
        assertEquals(receivers.size, sent.size)
        assertTrue(sent.map { it.toId }.containsAll(listOf(first.id, second.id)) && sent.all { it.content == "hello all" })
        // Points reloaded
        val left = 100 - 5 * receivers.size
        assertEquals(left, server.backend.user(Preferences.userId())!!.point)
        // The screen reloads points after sending, so the line ends up showing 50 needed against
        // what is left.
        waitUntil { need.text.toString() == bulk.getString(R.string.need_bulk_message_point, 50, left) }
    }

    @Test
    fun choicesPointsAndTextRequired() {
        woman()
        val bulk = bulkScreen()
        val message = bulk.findViewById<EditText>(R.id.editTextMessage)
        message.setText("hello")

        // Each of the three choices is needed
        bulk.press(R.id.radioButtonFemale, R.id.radioButtonCount10, R.id.buttonSend)
        // No choice was made in the option group, so the send is refused before any cost check.
        assertEquals(bulk.getString(R.string.select_all_options), ShadowToast.getTextOfLatestToast())

        // 30 at 5 points each is more than the 100 I have
        bulk.press(R.id.radioButtonOptionYes, R.id.radioButtonCount30, R.id.buttonSend)
        assertEquals(bulk.getString(R.string.not_enough_point), ShadowToast.getTextOfLatestToast())

        // A blank message
        message.setText("  ")
        // Going back to 10 makes the points suffice, so the whitespace-only text is the one
        // remaining reason to refuse.
        bulk.press(R.id.radioButtonCount10, R.id.buttonSend)
        assertEquals(bulk.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast())

        // None of the three refused sends stored a mail on the backend.
        assertTrue(server.backend.mails().none { it.fromId == Preferences.userId() })
    }
}
