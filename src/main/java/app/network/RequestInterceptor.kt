package app.network

import app.AppHolder
import common.utils.PrefUtils
import core.Preferences
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server on every request who is asking: the per-install user key, this device, the FCM
 * token once Firebase has given one, the client type, the app version, the locale and the language
 * chosen to be matched first.
 */
class RequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header(USER_KEY, Preferences.userKey())
            .header(DEVICE_ID, Preferences.getDeviceId())
            .header(CLIENT_TYPE, "android")
            .header("Accept-Language", Preferences.locale.toLanguageTag())
        PrefUtils.getString(PrefUtils.FCM_TOKEN, null)?.let { builder.header(FCM_TOKEN, it) }
        appVersion?.let { builder.header(APP_VERSION, it) }
        PrefUtils.getString("priority.select.language", null)?.let { builder.header(PRIORITY_LANGUAGE, it) }

        return chain.proceed(builder.build())
    }

    companion object {
        const val USER_KEY = "X-User-Key"
        const val DEVICE_ID = "X-Device-Id"
        const val FCM_TOKEN = "X-Fcm-Token"
        const val CLIENT_TYPE = "X-Client-Type"
        const val APP_VERSION = "X-App-Version"
        const val PRIORITY_LANGUAGE = "X-Priority-Language"

        // Null when the package has no version name.
        private val appVersion: String? by lazy {
            runCatching {
                AppHolder.application.packageManager.getPackageInfo(AppHolder.application.packageName, 0).versionName
            }.getOrNull()
        }
    }
}
