/*
 * Walks the real screens from the main screen through settings to the blocked-user list. Two
 * people are blocked through the app's own API call, both must be listed, and cancelling the row
 * dialog must keep the block. Choosing unblock must then drop that row and the matching record in
 * the test server's backend.
 */
package kr.pelvara.common.friend

import androidx.recyclerview.widget.RecyclerView
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.R
import kr.pelvara.common.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class BlockedUserTest : AppTest() {

    @Test
    fun listAndUnblockAfterConfirm() {
        val a = person()
        val b = person()
        val main = mainScreen()
        appCall { blockUser(a.id) }
        appCall { blockUser(b.id) }
        val settings = open(main, R.id.drawerSettings, SettingActivity::class.java)
        val screen = open(settings, R.id.tv_block_user, BlockedUserActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows arrive asynchronously, so the test polls for both before reading them; each row's
        // first text is taken as its nickname.
        waitUntil { list.childCount == 2 }
        assertEquals(setOf(a.nickname(), b.nickname()), rows(list).map { it[0] }.toSet())

        // Cancel keeps the block; unblock lifts it and the list follows
        row(list, a.nickname()).performClick()
        assertEquals(listOf(screen.getString(R.string.unblock), screen.getString(R.string.cancel)), choices())
        choose(screen.getString(R.string.cancel))
        row(list, a.nickname()).performClick()
        choose(screen.getString(R.string.unblock))
        waitUntil { list.childCount == 1 }
        assertEquals(b.nickname(), rows(list)[0][0])
        // Only blocks made by this install's user are compared, so blocks that other people hold
        // in the shared backend cannot affect the check; exactly one pair, pointing at b, must
        // remain.
        assertEquals(listOf(Preferences.userId() to b.id), server.backend.blocks().filter { it.first == Preferences.userId() })
    }
}
