/*
 * Checks the matching-history screen, which is empty at first. After a real match made through the
 * connect endpoints, it lists the partner. That partner's row offers viewing the profile, shown in
 * an alert titled with the nickname, or sending mail to that user's id.
 */
package kr.pelvara.common.matching

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import core.Preferences
import friend.dialog.SendMailDialog
import kr.pelvara.common.AppTest
import kr.pelvara.common.R
import kr.pelvara.common.chatting.http.ConnectForm
import kr.pelvara.common.friend.appCall
import kr.pelvara.common.friend.choices
import kr.pelvara.common.friend.choose
import kr.pelvara.common.friend.mainScreen
import kr.pelvara.common.friend.nickname
import kr.pelvara.common.friend.open
import kr.pelvara.common.friend.person
import kr.pelvara.common.friend.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MatchingHistoryTest : AppTest() {

    @Test
    fun historyProfileAndMail() {
        val main = mainScreen()
        val empty = open(main, R.id.drawerMatchingHistory, MatchingHistoryActivity::class.java)
        waitUntil { empty.findViewById<View>(R.id.historyEmptyText).isShown }

        // A match: the other waits (anyone still waiting from before is matched away first), I ask
        val other = person()
        // Each connect post either pairs the other with someone already waiting or leaves it
        // waiting. The loop repeats until the backend lists the other as waiting.
        while (other.id !in server.backend.waitingUsers()) {
            other.post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"UNKNOWN"}""")
        }
        // This user's connect, with the same genders, then pairs with the waiting other, which
        // partnerOf confirms.
        appCall { connect(ConnectForm("FEMALE", "UNKNOWN")) }
        assertEquals(other.id, server.backend.partnerOf(Preferences.userId()))

        // A fresh history screen is opened, since the first one was loaded while no match existed.
        val screen = open(main, R.id.drawerMatchingHistory, MatchingHistoryActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.matchingHistoryRecyclerView)
        waitUntil { list.childCount == 1 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.historyEmptyText).visibility)

        // The profile shows that user
        row(list, other.nickname()).performClick()
        assertEquals(listOf(screen.getString(R.string.view_profile), screen.getString(R.string.sendMail)), choices())
        choose(screen.getString(R.string.view_profile))
        // The profile loads asynchronously, so the test polls the top dialog until its title reads
        // the other's nickname.
        waitUntil {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == other.nickname()
        }

        // Mail to that user
        row(list, other.nickname()).performClick()
        choose(screen.getString(R.string.sendMail))
        waitUntil { screen.supportFragmentManager.findFragmentByTag("SendMailDialog") != null }
        // The mail dialog carries the matched user's id as friendId.
        assertEquals(other.id, (screen.supportFragmentManager.findFragmentByTag("SendMailDialog") as SendMailDialog).friendId)
    }
}
