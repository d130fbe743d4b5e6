package kr.pelvara.common.common

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import app.AppHolder
import app.stomp.StompManager
import common.utils.ApiClient
import core.Preferences
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import util.ThemeUtils

class RanchatApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppHolder.application = this
        ThemeUtils.applyTheme()

        // The server knows this install by its user key; once it has told us our id, the event
        // queue of that id can be subscribed.
        MainScope().launch {
            val user = ApiClient.api.getRanchatUser().body() ?: return@launch
            Preferences.saveUserId(user.id)
            StompManager.init()
        }
    }

    fun isNotificationEnabled(): Boolean = NotificationManagerCompat.from(this).areNotificationsEnabled()
}
