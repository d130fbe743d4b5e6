/*
 * Robolectric test of the mail box list, in which two other people mail this user and each action
 * is checked against the backend. mail() sends a message from another phone to this user, and
 * menu() drives a row's more-button popup and its confirm dialog. The single test runs its steps
 * in a fixed order, and each step depends on the rows the previous step left: 2 at first, 3 after
 * the refresh, 2 after the delete, then 0 after the block. It ends by making the backend refuse a
 * refresh and checking that the spinner stops.
 */
package kr.pelvara.common.message

import android.content.DialogInterface
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import core.Preferences
import friend.dialog.SendMailDialog
import kr.pelvara.common.AppTest
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.friend.alert
import kr.pelvara.common.friend.mainScreen
import kr.pelvara.common.friend.nickname
import kr.pelvara.common.friend.open
import kr.pelvara.common.friend.person
import kr.pelvara.common.friend.row
import kr.pelvara.common.friend.rows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class MailBoxTest : AppTest() {

    /**
     * The message goes out from the other phone with this user's id as otherUserId, so it lands in
     * this user's mail box.
     */
    private fun OtherPhone.mail(text: String) =
        post("api/v2/messages", """{"otherUserId":${Preferences.userId()},"content":"$text"}""")

    /** Opens the row's menu, picks the item and answers the confirm dialog. */
    private fun menu(list: RecyclerView, text: String, item: Int, confirm: Boolean) {
        row(list, text).findViewById<View>(R.id.moreButton).performClick()
        // The latest popup shown is the one the more button just opened.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The item is picked by calling the popup's own click listener with the menu item found by
        // its id.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        alert().getButton(if (confirm) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    @Test
    fun mailListRefreshReplyDeleteBlock() {
        val alice = person().apply { buyPoints() }
        val bob = person().apply { buyPoints() }
        val main = mainScreen()
        val me = Preferences.userId()
        alice.mail("from alice")
        bob.mail("from bob")
        val box = open(main, R.id.drawerMailBox, MailBoxActivity::class.java)
        val list = box.findViewById<RecyclerView>(R.id.messageList)
        // Each mail is its own row, so the two senders give two rows.
        waitUntil { list.childCount == 2 }
        assertTrue(rows(list).any { it.containsAll(listOf(bob.nickname(), "from bob")) })
        assertTrue(rows(list).any { it.containsAll(listOf(alice.nickname(), "from alice")) })
        assertEquals(View.GONE, box.findViewById<View>(R.id.emptyText).visibility)

        // Swipe to refresh shows what came since
        alice.mail("alice again")
        val refresh = box.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so it is
        // read by reflection to fire a refresh without a gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener
        pull.onRefresh()
        // The third row appears because alice's second mail is a separate row.
        waitUntil { list.childCount == 3 }

        // A row answers its sender
        row(list, "from bob").performClick()
        // Clicking a row opens a SendMailDialog under that tag, which shows up asynchronously.
        waitUntil { box.supportFragmentManager.findFragmentByTag("SendMailDialog") != null }
        val reply = box.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog
        // The reply goes to the row's sender.
        assertEquals(bob.id, reply.friendId)
        reply.dismiss()

        // Delete after confirm: the list is what the backend has left
        menu(list, "from bob", R.id.deleteItem, confirm = true)
        waitUntil { list.childCount == 2 }
        // The backend marks the mail deleted rather than removing it.
        assertTrue(server.backend.mails().single { it.content == "from bob" }.deleted)

        // Block: nothing until confirmed, then the sender's mail goes
        menu(list, "from alice", R.id.blockItem, confirm = false)
        // blocks() holds pairs of blocker and blocked user ids, and a cancelled confirm adds none.
        assertFalse((me to alice.id) in server.backend.blocks())
        menu(list, "from alice", R.id.blockItem, confirm = true)
        // Blocking alice removes both of her rows, which leaves the list empty.
        waitUntil { list.childCount == 0 }
        assertTrue((me to alice.id) in server.backend.blocks())
        assertEquals(View.VISIBLE, box.findViewById<View>(R.id.emptyText).visibility)

        // The write button
        open(box, R.id.writeButton, BulkMessageActivity::class.java)

        // A refresh that the backend refuses stops the spinner too
        val reporters = List(3) { OtherPhone(server).apply { postForm("api/v3/report", "otherUserId" to me, "reasonType" to "ABUSE") } }
        try {
            // The spinner is turned on by hand so the wait shows that the failed refresh turns it
            // off.
            refresh.isRefreshing = true
            pull.onRefresh()
            waitUntil { !refresh.isRefreshing }
        } finally {
            // The reports are removed even if the wait fails, which lifts the refusal for the
            // tests that follow.
            reporters.forEach { it.delete("api/v1/report?reportedUserId=$me") }
        }
    }
}
