/*
 * Wraps one private SharedPreferences file in static getters and setters for ints, booleans and
 * strings. Every write goes through apply(), so it is stored in the background and the call
 * returns at once.
 */
package common.utils

import android.content.Context
import android.content.SharedPreferences
import app.AppHolder

/**
 * Key/value settings kept in the app's shared preferences.
 */
object PrefUtils {

    const val FCM_TOKEN = "fcm.token"

    /**
     * Looked up on each access, so AppHolder.application must be set before any call.
     */
    private val prefs: SharedPreferences
        get() = AppHolder.application.getSharedPreferences("ranchat", Context.MODE_PRIVATE)

    @JvmStatic
    operator fun get(key: String, default: Int): Int = prefs.getInt(key, default)

    @JvmStatic
    fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * When called with a non-null default, Kotlin resolves to the non-null overload below instead.
     */
    @JvmStatic
    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    // A non-null default gives a non-null result.
    @JvmName("getStringOrDefault")
    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default

    /**
     * A null value removes the key.
     */
    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun contains(key: String): Boolean = prefs.contains(key)

    @JvmStatic
    fun remove(key: String) = prefs.edit().remove(key).apply()
}
