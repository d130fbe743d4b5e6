/*
 * Exercises the settings screen: switches kept on the server or in local prefs, theme mode,
 * preferred language and its effect on matching, policy links, sub-screens, avatar choice and
 * account deletion. Most tests reach SettingActivity through the main screen's drawer with
 * `settings()`. Restart checks build a fresh activity with Robolectric, so values must come back
 * from storage rather than memory. Server effects are read from `server.backend`, local ones from
 * PrefUtils keys. `waitUntil` covers the network round trips the screen makes.
 */
package kr.pelvara.common.setting

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import bus.EventBus
import com.google.android.material.switchmaterial.SwitchMaterial
import common.utils.PrefUtils
import core.Preferences
import event.ThemeChangedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.pelvara.common.AppTest
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.http.ConnectForm
import kr.pelvara.common.avatar.AvatarSelectActivity
import kr.pelvara.common.friend.BlockedUserActivity
import kr.pelvara.common.friend.appCall
import kr.pelvara.common.friend.ReportedUserActivity
import kr.pelvara.common.friend.choices
import kr.pelvara.common.friend.choose
import kr.pelvara.common.friend.mainScreen
import kr.pelvara.common.friend.open
import kr.pelvara.common.payment.PaymentActivity
import kr.pelvara.common.setting.premium.AutoGreetingMessageActivity
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend
import java.util.Locale

class SettingTest : AppTest() {

    /**
     * The `!!` fails the test at once if the backend has no record for the id in Preferences.
     */
    private fun me() = server.backend.user(Preferences.userId())!!

    private fun settings(): SettingActivity = open(mainScreen(), R.id.drawerSettings, SettingActivity::class.java)

    /**
     * Shortcut so each test can reach a switch by id.
     */
    private fun SettingActivity.switch(id: Int) = findViewById<SwitchMaterial>(id)

    @Test
    fun switchesSurviveARestart() {
        var screen = settings()
        // The server switches come from the backend (all on for a new user), and go back to it once
        waitUntil { screen.switch(R.id.sw_alarm).isChecked && ShadowDialog.getShownDialogs().none { it.isShowing } }
        // One click each flips all six: the first three are kept by the backend, the last three
        // only in prefs.
        listOf(R.id.sw_alarm, R.id.sw_search, R.id.sw_receive_room_invite, R.id.sw_individual_security,
            R.id.sw_vibration, R.id.sw_send_by_enter).forEach { screen.switch(it).performClick() }
        // The server switches reach the backend asynchronously, so the test polls the user record.
        waitUntil { !me().useAlarm && !me().useSearch && !me().useAllowRoomAccept }
        // The assertion shows that `sw_individual_security` is stored under the
        // `do.not.ask.gender` key.
        assertTrue(PrefUtils.getBoolean("do.not.ask.gender", false))
        assertTrue(PrefUtils.getBoolean("do.not.vibration", false))
        assertTrue(PrefUtils.getBoolean("send.by.enter", false))

        // A new instance built directly, not through the drawer, must read every switch back from
        // storage.
        screen.finish()
        screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The alarm switch is loaded from the backend, so the test waits for it before checking
        // the rest.
        waitUntil { !screen.switch(R.id.sw_alarm).isChecked }
        listOf(R.id.sw_individual_security, R.id.sw_vibration, R.id.sw_send_by_enter).forEach {
            assertTrue(screen.switch(it).isChecked)
        }
        // Search and room-invite stay off because the backend kept the values sent above.
        assertFalse(screen.switch(R.id.sw_search).isChecked || screen.switch(R.id.sw_receive_room_invite).isChecked)
        // The label is built from the package's version name.
        assertEquals("Version (" + screen.packageManager.getPackageInfo(screen.packageName, 0).versionName + ")",
            screen.findViewById<TextView>(R.id.tv_app_version).text.toString())
    }

    @Test
    fun themeSwitchStoresAppliesAndTells() {
        // Screens that earlier tests left open in this JVM would follow the theme too: only this one may.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
        // The test keeps the controller and reads the screen through `get()` at each check below.
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        var told = 0
        // The Unconfined dispatcher starts the coroutine in this thread, so the subscription is in
        // place before the click below; `told` counts every ThemeChangedEvent received.
        val listening = CoroutineScope(Dispatchers.Unconfined).launch {
            EventBus.instance.subscribe(ThemeChangedEvent::class.java) { told++ }
        }
        screen.get().switch(R.id.sw_theme_mode).performClick()
        // Listening stops right after the click, so exactly one event must have come from that
        // single switch.
        listening.cancel()
        assertEquals(1, told)
        // The read defaults to LIGHT, so DARK proves the key was written.
        assertEquals("DARK", PrefUtils.getString("theme.mode", "LIGHT"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The screen comes back dark, its switch on; off again means light
        waitUntil { screen.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_YES != 0 }
        // The recreated screen must show its switch on from the stored mode.
        assertTrue(screen.get().switch(R.id.sw_theme_mode).isChecked)
        screen.get().switch(R.id.sw_theme_mode).performClick()
        assertEquals("LIGHT", PrefUtils.getString("theme.mode", "LIGHT"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun languageOfCountryUntilOneIsPickedAndListSortedByName() {
        // With none picked, my country's language (the backend took it from the app's locale)
        val screen = settings()
        val label = screen.findViewById<TextView>(R.id.tv_select_language)
        // The label shows the display name of the default locale's language until a language is
        // picked.
        waitUntil { label.text.toString() == Locale.getDefault().displayLanguage }
        // The stored value is the bare language code, not the display name.
        assertEquals(Locale.getDefault().language, PrefUtils.getString("priority.select.language", null))

        screen.findViewById<View>(R.id.rl_select_language).performClick()
        waitUntil { screen.supportFragmentManager.findFragmentByTag("selectLanguageDialog") != null }
        // The backend gives language tags; the dialog lists their display names sorted
        // alphabetically, which `choices()` reads.
        val names = server.backend.languages().map { Locale.forLanguageTag(it).displayName }
        assertEquals(names.sorted(), choices())
        // Picking German stores the code "de" and updates the label with its display name.
        choose(Locale.forLanguageTag("de").displayName)
        assertEquals("de", PrefUtils.getString("priority.select.language", null))
        assertEquals(Locale.forLanguageTag("de").displayName, label.text.toString())

        // The pick stays when the screen opens again, once every answer is in
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Waits for the HTTP client to have no call in flight, then idles the main looper so every
        // response has been handled; a late answer must not overwrite the pick.
        waitUntil { appClient.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("de", PrefUtils.getString("priority.select.language", null))
        assertEquals(Locale.forLanguageTag("de").displayName, again.findViewById<TextView>(R.id.tv_select_language).text.toString())
    }

    @Test
    fun chosenLanguageIsMatchedFirst() {
        mainScreen()
        // The preferred language is set directly in prefs rather than through the dialog.
        PrefUtils.putString("priority.select.language", "de")
        // Two wait, anyone still waiting from before is matched away first; the German speaker came last
        val english = OtherPhone(server)
        val german = OtherPhone(server, "de-DE")
        for (other in listOf(english, german)) {
            // Each phone keeps posting connect until the backend lists it as waiting, since an
            // earlier post may be matched to someone left over.
            while (other.id !in server.backend.waitingUsers()) other.post("api/v3/connect", """{"myGender":"FEMALE","receiverGender":"UNKNOWN"}""")
        }
        // The app's user connects as MALE; both others wait as FEMALE.
        appCall { connect(ConnectForm("MALE", "UNKNOWN")) }
        // The German speaker is chosen even though the English one waited longer.
        assertEquals(german.id, server.backend.partnerOf(Preferences.userId()))
        // The English phone, still waiting, is disconnected at the end.
        english.post("api/v2/disconnect", "{}")
    }

    @Test
    fun linksAndScreens() {
        val screen = settings()
        // `nextStartedActivity` removes the intent it returns, so each call sees only the screen
        // its own click started.
        fun opened(id: Int): Intent {
            screen.findViewById<View>(id).performClick()
            return shadowOf(screen).nextStartedActivity
        }
        // Under the US default locale both links point at the English policy pages.
        assertEquals("https://policies.example/policy/privacy-en.html", opened(R.id.tv_personal_info).dataString)
        assertEquals("https://policies.example/policy/eula-last.html", opened(R.id.tv_use_rule).dataString)
        // Locale.setDefault is JVM-wide; under Korean the links switch to the plain Korean pages,
        // and `finally` puts back US for the tests that follow.
        Locale.setDefault(Locale.KOREA)
        try {
            assertEquals("https://policies.example/policy/privacy.html", opened(R.id.tv_personal_info).dataString)
            assertEquals("https://policies.example/policy/eula.html", opened(R.id.tv_use_rule).dataString)
        } finally {
            Locale.setDefault(Locale.US)
        }
        // Without Play services (as on this host) the subscription block is hidden
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_premium_subscriptions).visibility)
        mapOf(R.id.tv_block_user to BlockedUserActivity::class.java, R.id.tv_user_report_list to ReportedUserActivity::class.java,
            R.id.tv_premium_subscriptions to PremiumSubscriptionActivity::class.java).forEach { (id, screenClass) ->
            assertEquals(screenClass.name, opened(id).component!!.className)
        }

        // Auto greeting: payment for others, the greetings for premium members
        screen.findViewById<View>(R.id.tv_auto_greeting).performClick()
        // The screen checks premium status before starting anything, so the test waits for the
        // started intent.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // A non-premium user gets the toast and is sent to payment.
        assertEquals(screen.getString(R.string.only_premium), ShadowToast.getTextOfLatestToast())
        assertEquals(PaymentActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Marks a subscription purchase for this user directly in the backend, making them
        // premium.
        server.backend.charge(me(), Backend.SUBSCRIPTION_PRODUCT, "t-" + Preferences.userKey(), Backend.PURCHASED, null)
        screen.findViewById<View>(R.id.tv_auto_greeting).performClick()
        // The same click now opens the greeting screen.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(AutoGreetingMessageActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun avatarPicked() {
        val screen = settings()
        val avatars = open(screen, R.id.rl_select_avatar, AvatarSelectActivity::class.java)
        val grid = avatars.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until every avatar from the backend has a cell.
        waitUntil { grid.childCount == server.backend.avatars().size }
        // The third cell, index 2, is expected to carry avatar id 3.
        grid.getChildAt(2).performClick()
        // The picker closes itself once the choice is saved.
        waitUntil { avatars.isFinishing }
        assertEquals(3L, me().avatarId)
    }

    @Test
    fun deleteAccount() {
        val screen = settings()
        val id = Preferences.userId()
        // Each press opens the delete question anew from the quit entry, then clicks the given
        // button inside the dialog fragment's view.
        fun press(button: Int) {
            screen.findViewById<View>(R.id.tv_quit).performClick()
            waitUntil { screen.supportFragmentManager.findFragmentByTag("deleteAccountDialog")?.view != null }
            screen.supportFragmentManager.findFragmentByTag("deleteAccountDialog")!!.requireView()
                .findViewById<Button>(button).performClick()
        }
        // Cancel closes the question and keeps the account
        press(R.id.buttonCancel)
        // Cancel must dismiss the dialog before the account is checked.
        waitUntil { screen.supportFragmentManager.findFragmentByTag("deleteAccountDialog") == null }
        assertFalse(me().deleted)
        press(R.id.buttonConfirm)
        // Confirm deletes the account and closes the settings screen.
        waitUntil { screen.isFinishing }
        // The backend still has the user record after deletion, only marked deleted, so the `!!`
        // lookup by the saved id succeeds.
        assertTrue(server.backend.user(id)!!.deleted)
        assertEquals(screen.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast())
    }
}
