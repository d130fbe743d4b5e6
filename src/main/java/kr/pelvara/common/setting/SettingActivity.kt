/*
 * Builds the settings screen and wires each of its rows in onCreate, holding no state in fields.
 * Alarm, search and room-invite switches are filled from the server's user record, and each change
 * is sent back through ApiClient. Gender privacy, vibration, theme and send-by-enter live only in
 * PrefUtils keys: they are read at startup and flipped by their listeners. The language row pairs
 * a stored code with a server-supplied list, and the other rows open further screens, external
 * pages or the account-deletion dialog.
 */
package kr.pelvara.common.setting

import account.DeleteAccountDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import kr.pelvara.common.R
import bus.EventBus
import com.google.android.material.switchmaterial.SwitchMaterial
import dialog.ListSelectDialog
import event.ThemeChangedEvent
import kotlinx.coroutines.launch
import kr.pelvara.common.avatar.AvatarSelectActivity
import kr.pelvara.common.friend.BlockedUserActivity
import kr.pelvara.common.friend.ReportedUserActivity
import kr.pelvara.common.setting.premium.AutoGreetingMessageActivity
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
import kr.pelvara.common.utils.getVersionName
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.utils.showToastText
import kr.pelvara.common.utils.startPaymentActivity
import core.Preferences
import common.utils.ApiClient
import common.utils.DialogUtils
import util.LanguageUtils
import common.utils.PrefUtils
import util.ThemeMode
import util.ThemeUtils
import common.utils.launchWithProgress

class SettingActivity : BaseActivity() {

    /**
     * A stored code (a pick from the list dialog, or a country language stored here before) is
     * shown and kept. Only when none is stored does the server's country language fill in both
     * the label and the stored code; if that response has no body, the label stays as laid out.
     */
    private fun updateLanguageLabel() {
        PrefUtils.getString("priority.select.language", null)?.let { languageCode ->
            val displayLanguage = LanguageUtils.getDisplayLanguage(languageCode)
            findViewById<TextView>(R.id.tv_select_language).text = displayLanguage
        } ?: lifecycleScope.launch {
            val response = ApiClient.api.getMyCountry()
            val country = response.body()
            if (country != null) {
                val languageCode = country.languageCode
                val displayLanguage = LanguageUtils.getDisplayLanguage(languageCode)
                findViewById<TextView>(R.id.tv_select_language).text = displayLanguage
                PrefUtils.putString("priority.select.language", languageCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle(R.string.settings)

        // The user record is fetched asynchronously. If the response body is null, the three
        // server-backed switches keep their layout defaults.
        lifecycleScope.launchWhenCreated {
            val response = ApiClient.api.getRanchatUser()
            val user = response.body()
            if (user != null) {
                findViewById<SwitchMaterial>(R.id.sw_alarm).isChecked = user.useAlarm
                findViewById<SwitchMaterial>(R.id.sw_search).isChecked = user.useSearch
                findViewById<SwitchMaterial>(R.id.sw_receive_room_invite).isChecked =
                    user.useAllowRoomAccept
            }
        }
        findViewById<SwitchMaterial>(R.id.sw_individual_security).isChecked =
            PrefUtils.getBoolean("do.not.ask.gender", false)
        findViewById<SwitchMaterial>(R.id.sw_vibration).isChecked =
            PrefUtils.getBoolean("do.not.vibration", false)
        // Checked means dark. Any stored value other than DARK, including the LIGHT default,
        // leaves the switch off.
        findViewById<SwitchMaterial>(R.id.sw_theme_mode).isChecked =
            PrefUtils.getString("theme.mode", "LIGHT") == "DARK"
        findViewById<SwitchMaterial>(R.id.sw_send_by_enter).isChecked =
            PrefUtils.getBoolean("send.by.enter", false)
        updateLanguageLabel()
        // The text is the localized version label followed by getVersionName() in parentheses.
        findViewById<TextView>(R.id.tv_app_version).text =
            getString(R.string.version) + " (" + getVersionName() + ")"

        findViewById<RelativeLayout>(R.id.rl_select_language).setOnClickListener {
            lifecycleScope.launchWithProgress(this@SettingActivity) {
                val response = ApiClient.api.getEnableLanguages()
                val languages = response.body()
                if (languages != null) {
                    // Codes are sorted by their display names, so the dialog lists languages
                    // alphabetically as the user reads them. The selection callback still receives
                    // the raw code to store.
                    val languageList = languages.sortedBy {
                        LanguageUtils.getDisplayLanguage(it)
                    }
                    // The picked code is stored under the same key updateLanguageLabel reads. On
                    // the next visit the stored choice is shown instead of the server's country
                    // language.
                    DialogUtils.showDialog(this@SettingActivity, ListSelectDialog(
                            list = languageList,
                            onItemSelect = { item, _ ->
                                PrefUtils.putString("priority.select.language", item)
                                findViewById<TextView>(R.id.tv_select_language).text =
                                    LanguageUtils.getDisplayLanguage(item)
                            },
                            textTransform = { item -> LanguageUtils.getDisplayLanguage(item) }),
                            "selectLanguageDialog")
                }
            }
        }
        findViewById<SwitchMaterial>(R.id.sw_alarm).setOnCheckedChangeListener { _, _ ->
            lifecycleScope.launchWithProgress(this@SettingActivity) {
                // The switch is read again inside the coroutine instead of taking the listener
                // arguments. The value sent is whatever the switch shows when the coroutine runs.
                val isChecked = findViewById<SwitchMaterial>(R.id.sw_alarm).isChecked
                ApiClient.api.updateUseAlarm(isChecked)
            }
        }
        findViewById<SwitchMaterial>(R.id.sw_search).setOnCheckedChangeListener { _, _ ->
            lifecycleScope.launchWithProgress(this@SettingActivity) {
                val isChecked = findViewById<SwitchMaterial>(R.id.sw_search).isChecked
                ApiClient.api.updateUseSearch(isChecked)
            }
        }
        findViewById<SwitchMaterial>(R.id.sw_receive_room_invite).setOnCheckedChangeListener { _, _ ->
            lifecycleScope.launchWithProgress(this@SettingActivity) {
                val isChecked = findViewById<SwitchMaterial>(R.id.sw_receive_room_invite).isChecked
                ApiClient.api.updateAllowRoomAccept(isChecked)
            }
        }
        findViewById<SwitchMaterial>(R.id.sw_individual_security).setOnCheckedChangeListener { _, _ ->
            val doNotAskGender = !PrefUtils.getBoolean("do.not.ask.gender", false)
            findViewById<SwitchMaterial>(R.id.sw_individual_security).isChecked = doNotAskGender
            PrefUtils.putBoolean("do.not.ask.gender", doNotAskGender)
        }
        findViewById<SwitchMaterial>(R.id.sw_vibration).setOnCheckedChangeListener { _, _ ->
            val disableVibration = !PrefUtils.getBoolean("do.not.vibration", false)
            findViewById<SwitchMaterial>(R.id.sw_vibration).isChecked = disableVibration
            PrefUtils.putBoolean("do.not.vibration", disableVibration)
        }
        findViewById<SwitchMaterial>(R.id.sw_send_by_enter).setOnCheckedChangeListener { _, _ ->
            val doSendByEnter = !PrefUtils.getBoolean("send.by.enter", false)
            findViewById<SwitchMaterial>(R.id.sw_send_by_enter).isChecked = doSendByEnter
            PrefUtils.putBoolean("send.by.enter", doSendByEnter)
        }
        findViewById<SwitchMaterial>(R.id.sw_theme_mode).setOnCheckedChangeListener { _, _ ->
            val darkMode =
                PrefUtils.getString("theme.mode", "LIGHT") == "LIGHT"
            findViewById<SwitchMaterial>(R.id.sw_theme_mode).isChecked = darkMode
            PrefUtils.putString(
                    "theme.mode",
                    (if (darkMode) ThemeMode.DARK else ThemeMode.LIGHT).name)
            // The preference is written first. The theme is then applied and a ThemeChangedEvent
            // is posted on the shared EventBus for any subscribers.
            ThemeUtils.applyTheme()
            EventBus.instance.post(ThemeChangedEvent())
        }
        findViewById<TextView>(R.id.tv_block_user).setOnClickListener {
            startActivity(Intent(this, BlockedUserActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_quit).setOnClickListener {
            val deleteAccountDialog = DeleteAccountDialog()
            // The callback gets a Boolean, and only true starts deletion. A non-null response body
            // counts as success: it shows a toast, then finishAffinity closes this activity and
            // every activity below it in the same task.
            deleteAccountDialog.onConfirmed = {
                if (it) {
                    // Runs in the dialog's lifecycle scope
                    deleteAccountDialog.lifecycleScope.launchWithProgress(this@SettingActivity) {
                        val response = ApiClient.api.deleteRanchatUser()
                        if (response.body() != null) {
                            this@SettingActivity.showToast(R.string.delete_account_success)
                            ActivityCompat.finishAffinity(this@SettingActivity)
                        }
                    }
                }
            }
            // The dialog is added by tag through a fragment transaction rather than through
            // DialogUtils.showDialog.
            supportFragmentManager.beginTransaction().add(deleteAccountDialog, "deleteAccountDialog")
                    .commit()
        }
        findViewById<TextView>(R.id.tv_user_report_list).setOnClickListener {
            startActivity(Intent(this, ReportedUserActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_personal_info).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                // A Korean locale opens the Korean privacy page, and every other language gets the
                // alternate page, through an ACTION_VIEW intent.
                data = Uri.parse(if (Preferences.locale.language == "ko") {
                    "https://policies.example/policy/privacy.html"
                } else {
                    "https://policies.example/policy/privacy-en.html"
                })
            })
        }
        findViewById<TextView>(R.id.tv_use_rule).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                // The terms page uses the same locale split as the privacy row.
                data = Uri.parse(if (Preferences.locale.language == "ko") {
                    "https://policies.example/policy/eula.html"
                } else {
                    "https://policies.example/policy/eula-last.html"
                })
            })
        }

        findViewById<TextView>(R.id.tv_auto_greeting).setOnClickListener {
            lifecycleScope.launchWithProgress(this@SettingActivity) {
                // The user is fetched fresh on each tap, so the premium check uses the server's
                // current value. A null body leaves the tap without effect.
                val response = ApiClient.api.getRanchatUser()
                val user = response.body()
                if (user != null) {
                    if (user.premium) {
                        startActivity(
                                Intent(
                                        this@SettingActivity,
                                        AutoGreetingMessageActivity::class.java))
                    } else {
                        // Non-premium users see a notice and are then sent to the payment screen.
                        this@SettingActivity.showToastText(getString(R.string.only_premium))
                        this@SettingActivity.startPaymentActivity()
                    }
                }
            }

        }
        findViewById<TextView>(R.id.tv_premium_subscriptions).setOnClickListener {
            startActivity(Intent(this, PremiumSubscriptionActivity::class.java))
        }

        // These rows take clicks without doing anything
        findViewById<RelativeLayout>(R.id.rl_alarm).setOnClickListener {

        }
        findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener {

        }
        findViewById<RelativeLayout>(R.id.rl_receive_room_invite).setOnClickListener {

        }
        findViewById<RelativeLayout>(R.id.rl_moderation).setOnClickListener {

        }
        findViewById<TextView>(R.id.tv_app_version).setOnClickListener {

        }
        findViewById<RelativeLayout>(R.id.rl_individual_security).setOnClickListener {

        }
        findViewById<RelativeLayout>(R.id.rl_vibration).setOnClickListener {

        }
        findViewById<RelativeLayout>(R.id.rl_select_avatar).setOnClickListener {
            startActivity(Intent(this, AvatarSelectActivity::class.java))
        }
        // The premium subscription section is hidden when either DialogUtils condition holds for
        // this activity. Otherwise it stays visible as laid out.
        if (DialogUtils.isFirstCondition(this) || DialogUtils.isSecondCondition(this)) {
            findViewById<LinearLayoutCompat>(R.id.ll_premium_subscriptions).visibility = View.GONE
        }
    }
}
