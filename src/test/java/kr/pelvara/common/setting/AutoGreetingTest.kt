/*
 * Tests the premium auto-greeting screen: adding greetings through a dialog, deleting one after
 * confirmation, keeping them across visits, toggling the switch, and sending a greeting on the
 * next random match. The user is made premium at the backend before the screen is opened from
 * settings. Lambdas re-read views because the screen variable is replaced midway. The switch state
 * is checked both on screen and in the stored preference.
 */
package kr.pelvara.common.setting

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import common.utils.PrefUtils
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.ChatScreen
import kr.pelvara.common.friend.alert
import kr.pelvara.common.friend.open
import kr.pelvara.common.friend.rows
import kr.pelvara.common.friend.row
import kr.pelvara.common.setting.premium.AutoGreetingMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.Backend

class AutoGreetingTest : AppTest() {

    @Test
    fun greetingsAddedDeletedAndOneSentOnTheNextMatch() {
        val chat = ChatScreen(this)
        val me = server.backend.user(Preferences.userId())!!
        // Charging the subscription product makes the user premium; the token is built from the
        // user key.
        server.backend.charge(me, Backend.SUBSCRIPTION_PRODUCT, "t-" + Preferences.userKey(), Backend.PURCHASED, null)
        val settings = open(chat.activity, R.id.drawerSettings, SettingActivity::class.java)
        settings.findViewById<View>(R.id.tv_auto_greeting).performClick()
        waitUntil { shadowOf(settings).peekNextStartedActivity() != null }
        var screen = Robolectric.buildActivity(AutoGreetingMessageActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // Lambdas, because the screen is rebuilt later and cached views would belong to the old
        // one.
        val switch = { screen.findViewById<Switch>(R.id.switch_auto_greeting) }
        val list = { screen.findViewById<RecyclerView>(R.id.recycler_view) }
        assertFalse(switch().isChecked)

        // Returns the dialog's view so a caller can keep typing into it when a refused entry
        // leaves it open.
        fun add(text: String): View {
            screen.findViewById<View>(R.id.fab_add).performClick()
            waitUntil { screen.supportFragmentManager.findFragmentByTag("AddAutoGreetingDialog")?.view != null }
            val dialog = screen.supportFragmentManager.findFragmentByTag("AddAutoGreetingDialog")!!.requireView()
            dialog.findViewById<EditText>(R.id.editTextGreeting).setText(text)
            dialog.findViewById<Button>(R.id.buttonAdd).performClick()
            // Idling lets the add, or its refusal, take effect before the caller checks.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return dialog
        }
        // Blank is refused and the dialog stays
        add("   ").findViewById<EditText>(R.id.editTextGreeting).setText("Hi there!")
        // The same dialog is still open after the blank entry, so Add is pressed again with "Hi
        // there!".
        screen.supportFragmentManager.findFragmentByTag("AddAutoGreetingDialog")!!.requireView()
            .findViewById<Button>(R.id.buttonAdd).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        add("Hello, nice to meet you")
        waitUntil { list().childCount == 2 }
        assertEquals(listOf(listOf("Hi there!"), listOf("Hello, nice to meet you")), rows(list()))
        // Adding turns the greeting on
        assertTrue(switch().isChecked && PrefUtils.getBoolean("auto.greeting.message", false))

        // Deleting asks first
        row(list(), "Hi there!").findViewById<View>(R.id.text_message).performClick()
        // Cancelling leaves both greetings.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(2, rows(list()).size)
        row(list(), "Hi there!").findViewById<View>(R.id.text_message).performClick()
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows(list()) == listOf(listOf("Hello, nice to meet you")) }

        // All of it stays for the next visit; the switch goes off and on
        screen.finish()
        // Built without an intent, the new screen must load the greetings and switch state from
        // storage.
        screen = Robolectric.buildActivity(AutoGreetingMessageActivity::class.java).setup().get()
        waitUntil { list().childCount == 1 }
        assertTrue(switch().isChecked)
        switch().performClick()
        // The default is true, so a false read proves the off state was stored.
        assertFalse(PrefUtils.getBoolean("auto.greeting.message", true))
        switch().performClick()
        assertTrue(PrefUtils.getBoolean("auto.greeting.message", false))

        // The next match is greeted at once
        val other = OtherPhone(server)
        chat.match(other)
        // The matched user receives the remaining greeting.
        waitUntil { other.events("MESSAGE").any { it["message"].asString == "Hello, nice to meet you" } }
    }
}
