/*
 * Checks the reported-user list reached from settings. Two people are reported through the app's
 * own call and both must be listed. Choosing cancel report on one row must remove that row and
 * that report from the test server's backend.
 */
package kr.pelvara.common.friend

import androidx.recyclerview.widget.RecyclerView
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.R
import kr.pelvara.common.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class ReportedUserTest : AppTest() {

    @Test
    fun listAndCancelReport() {
        val a = person()
        val b = person()
        val main = mainScreen()
        appCall { reportUser(a.id, "ABUSE", null) }
        appCall { reportUser(b.id, "ABUSE", null) }
        val settings = open(main, R.id.drawerSettings, SettingActivity::class.java)
        val screen = open(settings, R.id.tv_user_report_list, ReportedUserActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.reportedRecyclerView)
        // The list fills asynchronously, so the test waits for both rows before comparing their
        // first texts with the nicknames.
        waitUntil { list.childCount == 2 }
        assertEquals(setOf(a.nickname(), b.nickname()), rows(list).map { it[0] }.toSet())

        row(list, a.nickname()).performClick()
        // The row dialog offers exactly one choice, cancel report.
        assertEquals(listOf(screen.getString(R.string.cancel_report)), choices())
        choose(screen.getString(R.string.cancel_report))
        waitUntil { list.childCount == 1 }
        assertEquals(b.nickname(), rows(list)[0][0])
        // Only reports filed by this user are considered; after cancelling, b's id must be the
        // only one left.
        assertEquals(listOf(b.id), server.backend.reports().filter { it.reporterId == Preferences.userId() }.map { it.reportedId })
    }
}
