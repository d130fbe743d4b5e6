package kr.pelvara.common.friend

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.api.RanchatApi
import common.utils.ApiClient
import core.Preferences
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.OtherPhone
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response
import java.util.UUID

// Steps that the tests of finding people, mail, matches, blocked and reported users share.

/** The main screen, once the backend knows this install's user. */
fun AppTest.mainScreen(): ChattingActivity {
    val main = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
    waitUntil { Preferences.userId() != 0L }
    return main
}

/** Presses the control and opens the screen that it starts. */
fun <T : Activity> open(from: Activity, control: Int, screen: Class<T>): T {
    from.findViewById<View>(control).performClick()
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** The app's own call, as its screens make it: for what a test needs to be there first. */
fun <T> appCall(call: suspend RanchatApi.() -> Response<T>): T = runBlocking { ApiClient.api.call().body()!! }

/** Another person, with a nickname of its own. */
fun person(nickname: String = "P" + UUID.randomUUID().toString().take(8)): OtherPhone = OtherPhone(AppTest.server).also {
    it.putForm("api/v1/ranchatusers/nickname", "nickname" to nickname)
}

fun OtherPhone.nickname(): String = AppTest.server.backend.user(id)!!.nickname

/** The texts shown in a view and its children. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The rows a list shows, each as its texts. */
fun rows(list: RecyclerView): List<List<String>> = (0 until list.childCount).map { texts(list.getChildAt(it)) }

/** The row whose texts hold the text. */
fun row(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }

/** The dialog on top; the loading dialogs are plain ones. */
fun alert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** The choices of the list dialog on top. */
fun choices(): List<String> = alert().listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

fun choose(choice: String) {
    val i = choices().indexOf(choice)
    alert().listView.performItemClick(null, i, i.toLong())
}
