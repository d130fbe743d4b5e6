/*
 * Drives the find-user screen end to end. It searches by nickname through the keyboard's search
 * action, checks the highlighted result, starts a chat room and sends paid mail. It then covers
 * blank searches, mail refused for missing text or points, and the premium state that hides the
 * quota text. The shared steps open screens and pick choices from list dialogs. The test server's
 * backend is read afterwards to confirm what the app stored: rooms, mails, point balances and
 * search records.
 */
package kr.pelvara.common.friend

import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.robinhood.ticker.TickerView
import core.Preferences
import friend.dialog.SendMailDialog
import kr.pelvara.common.AppTest
import kr.pelvara.common.R
import kr.pelvara.common.message.BulkMessageActivity
import kr.pelvara.common.payment.PurchaseRequest
import kr.pelvara.common.room.RoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

class FindOtherUserTest : AppTest() {

    /**
     * Sets the field's text and fires the search editor action, the same path the keyboard's
     * search key takes; the first test shows the field drops typed spaces before the search runs.
     */
    private fun search(screen: FindOtherUserActivity, typed: String) {
        screen.findViewById<EditText>(R.id.editTextNickname).apply {
            setText(typed)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
    }

    /**
     * Taps the result row and chooses send mail. The fragment is added asynchronously, so the
     * method waits until the fragment tagged SendMailDialog exists and has a view. Callers can
     * then use requireView without it throwing.
     */
    private fun mailDialog(screen: FindOtherUserActivity, nickname: String): SendMailDialog {
        row(screen.findViewById(R.id.recyclerView), nickname).performClick()
        choose(screen.getString(R.string.sendMail))
        waitUntil { (screen.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog?)?.view != null }
        return screen.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog
    }

    @Test
    fun searchThenStartChatOrSendMail() {
        // Six different letters, so no pair of the query repeats within it
        val word = ('a'..'z').shuffled().take(6).joinToString("")
        // "1b-a1b2c3": the pair "1b" first occurs before the query itself
        val other = person((word.substring(1, 3) + "-" + word).uppercase())
        val main = mainScreen()
        buyPoints()
        val screen = open(main, R.id.drawerFindUser, FindOtherUserActivity::class.java)
        val quota = screen.findViewById<TextView>(R.id.textViewSearchDescription)
        // The quota line is filled in only after the screen loads the user's state, so the test
        // waits for it to show before comparing its formatted text.
        waitUntil { quota.isShown }
        assertEquals(screen.getString(R.string.search_description_format, 24, 5, 5, 5, 100), quota.text.toString())

        // Spaces go while typing
        search(screen, word.take(3) + " " + word.drop(3))
        assertEquals(word, screen.findViewById<EditText>(R.id.editTextNickname).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Results load asynchronously; the list must end with exactly the one person whose
        // nickname contains the query.
        waitUntil { list.childCount > 0 }
        assertEquals(listOf(other.nickname()), rows(list).map { it[0] })
        // Every two-letter pair is coloured where it first occurs, so the '-' alone stays plain
        val name = list.getChildAt(0).findViewById<TextView>(R.id.textViewNickname).text as Spanned
        // Each colour span is turned into the character indices it covers, so overlapping spans
        // merge into one set. With the query "abcdef", the nickname is "BC-ABCDEF". The pair bc is
        // coloured at 0-1, ab at 3-4, cd at 5-6, de at 6-7 and ef at 7-8. That leaves only index 2
        // uncoloured, and the match ignores case.
        val coloured = name.getSpans(0, name.length, ForegroundColorSpan::class.java)
            .flatMap { name.getSpanStart(it) until name.getSpanEnd(it) }.toSet()
        assertEquals((0 until name.length).toSet() - 2, coloured)

        // Start chat: a room with that user opens
        row(list, other.nickname()).performClick()
        assertEquals(listOf(screen.getString(R.string.start_chat), screen.getString(R.string.sendMail)), choices())
        choose(screen.getString(R.string.start_chat))
        // The room is started only after the app's room call returns. peekNextStartedActivity
        // polls without consuming the intent, and nextStartedActivity then takes it.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val room = shadowOf(screen).nextStartedActivity
        assertEquals(RoomActivity::class.java.name, room.component!!.className)
        assertEquals(other.id, room.getLongExtra(RoomActivity.EXTRA_OTHER_USER_ID, 0))
        // The backend must now hold a room owned by this user with the found person as the other
        // side.
        assertTrue(server.backend.rooms().any { it.ownerId == Preferences.userId() && it.otherId == other.id })

        // Send mail: my points shown, confirmed, stored, and the main screen's points follow
        val dialog = mailDialog(screen, other.nickname())
        assertEquals(screen.getString(R.string.sendMail), dialog.requireView().findViewById<TextView>(R.id.textViewTitle).text)
        // The dialog shows the balance bought earlier, 100, before anything is spent.
        assertEquals("100", dialog.requireView().findViewById<TextView>(R.id.textViewPoint).text)
        dialog.requireView().findViewById<EditText>(R.id.editTextContent).setText("hello there")
        dialog.requireView().findViewById<Button>(R.id.buttonSend).performClick()
        // The send button only raises a confirmation alert; its positive button is what sends, and
        // the mail fragment is removed after that.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { screen.supportFragmentManager.findFragmentByTag("SendMailDialog") == null }
        assertEquals(screen.getString(R.string.mailSent), ShadowToast.getTextOfLatestToast())
        assertTrue(server.backend.mails().any { it.fromId == Preferences.userId() && it.toId == other.id && it.content == "hello there" })
        // Sending the mail takes the stored balance from 100 to 90.
        assertEquals(90, server.backend.user(Preferences.userId())!!.point)
        // The main screen's ticker updates asynchronously after the send, so the test polls until
        // it reads 90.
        waitUntil { main.findViewById<TickerView>(R.id.ticker).text == "90" }

        // The bulk button
        open(screen, R.id.fabBulkMessage, BulkMessageActivity::class.java)
    }

    @Test
    fun blankSearchPointShortageAndPremium() {
        val other = person()
        val main = mainScreen()
        var screen = open(main, R.id.drawerFindUser, FindOtherUserActivity::class.java)
        waitUntil { screen.findViewById<View>(R.id.layoutSearchDescription).isShown }

        // Blank: no request, no list
        search(screen, " ")
        // Idling the main looper runs all pending main-thread work before checking that no search
        // was recorded for the user and no result adapter was ever set.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.backend.user(Preferences.userId())!!.searches.isEmpty())
        assertNull(screen.findViewById<RecyclerView>(R.id.recyclerView).adapter)

        // Mail with less than 10 points, or with no text, asks nothing and sends nothing
        search(screen, other.nickname())
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount > 0 }
        val dialog = mailDialog(screen, other.nickname())
        // The current top dialog is kept so that the later assertSame checks prove no confirmation
        // alert was opened.
        val before = ShadowDialog.getLatestDialog()
        // With empty content, pressing send must not open any dialog.
        dialog.requireView().findViewById<Button>(R.id.buttonSend).performClick()
        assertSame(before, ShadowDialog.getLatestDialog())
        dialog.requireView().findViewById<EditText>(R.id.editTextContent).setText("hi")
        dialog.requireView().findViewById<Button>(R.id.buttonSend).performClick()
        // No points were bought in this test, so text alone is not enough: the app shows the
        // not_enough_point toast, opens no alert and stores no mail from this user.
        assertEquals(screen.getString(R.string.not_enough_point), ShadowToast.getTextOfLatestToast())
        assertSame(before, ShadowDialog.getLatestDialog())
        assertTrue(server.backend.mails().none { it.fromId == Preferences.userId() })

        // Premium searches freely: no quota text
        appCall {
            // Charges a purchase of the subscription product through the app's own API call, as a
            // completed store purchase would. This puts the user in the premium state that the
            // rest of the test checks.
            chargePurchase(PurchaseRequest("o1", "kr.pelvara.common", standin.Backend.SUBSCRIPTION_PRODUCT, 0L, "t-" + UUID.randomUUID(),
                1, "", true, false, "{}", "", listOf(standin.Backend.SUBSCRIPTION_PRODUCT)))
        }
        // The screen is opened again so that it reads the user's state after the purchase.
        screen = open(main, R.id.drawerFindUser, FindOtherUserActivity::class.java)
        waitUntil { screen.findViewById<View>(R.id.layoutSearchDescription).isShown }
        // Only the quota text is hidden; its surrounding description layout still shows.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.textViewSearchDescription).visibility)
    }
}
