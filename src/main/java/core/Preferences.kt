/*
 * Keeps the user's own identity and the current chat partner's details in PrefUtils, with every
 * value stored as a string. The user key and device id are random UUIDs, made on first read and
 * kept after that. The partner fields are plain getters and setters, and clear() wipes all of them
 * together while leaving the user's own keys. Numeric ids are written with toString and read back
 * with toLong.
 */
package core

import common.utils.PrefUtils
import java.util.Locale
import java.util.UUID

/**
 * Who I am, and whom I talk to in the current chat (the opponent, set when a CONNECT arrives).
 */
object Preferences {

    /**
     * The "other." prefix marks the partner's keys, and clear() removes every one of them.
     */
    private const val USER_KEY = "user.key"
    private const val USER_ID = "user.id"
    private const val DEVICE_ID = "device.id"
    private const val OTHER_TOKEN = "other.token"
    private const val OTHER_USER_ID = "other.user.id"
    private const val OTHER_CLIENT_TYPE = "other.client.type"
    private const val ROOM_ID = "other.room.id"
    private const val STRANGER_NAME = "other.name"
    private const val STRANGER_GENDER = "other.gender"
    private const val STRANGER_PROFILE_IMAGE = "other.profile.image"

    // The key is made once per install and names this user at the server.
    @JvmStatic
    fun userKey(): String = newIdOnce(USER_KEY)

    /**
     * Returns 0 before saveUserId runs, and a stored string that isn't a number would throw
     * NumberFormatException.
     */
    @JvmStatic
    fun userId(): Long = PrefUtils.getString(USER_ID, "0").toLong()

    @JvmStatic
    fun saveUserId(id: Long) = PrefUtils.putString(USER_ID, id.toString())

    val locale: Locale
        get() = Locale.getDefault()

    /**
     * Made like userKey but under its own key, so the two UUIDs differ.
     */
    @JvmStatic
    fun getDeviceId(): String = newIdOnce(DEVICE_ID)

    @JvmStatic
    fun getOtherToken(): String? = PrefUtils.getString(OTHER_TOKEN, null)

    @JvmStatic
    fun setOtherToken(token: String?) = PrefUtils.putString(OTHER_TOKEN, token)

    /**
     * False for a null token, even when no partner token is stored.
     */
    @JvmStatic
    fun hasToken(fromToken: String?): Boolean = fromToken != null && fromToken == getOtherToken()

    @JvmStatic
    fun getOtherUserId(): Long? = PrefUtils.getString(OTHER_USER_ID, null)?.toLong()

    /**
     * Passing null removes the key, so the getter returns null again.
     */
    @JvmStatic
    fun setOtherUserId(userId: Long?) = PrefUtils.putString(OTHER_USER_ID, userId?.toString())

    @JvmStatic
    fun getOtherClientType(): String? = PrefUtils.getString(OTHER_CLIENT_TYPE, null)

    @JvmStatic
    fun setOtherClientType(clientType: String?) = PrefUtils.putString(OTHER_CLIENT_TYPE, clientType)

    @JvmStatic
    fun getRoomId(): Long? = PrefUtils.getString(ROOM_ID, null)?.toLong()

    @JvmStatic
    fun setRoomId(roomId: Long?) = PrefUtils.putString(ROOM_ID, roomId?.toString())

    @JvmStatic
    fun getStrangerName(): String? = PrefUtils.getString(STRANGER_NAME, null)

    @JvmStatic
    fun setStrangerName(name: String?) = PrefUtils.putString(STRANGER_NAME, name)

    @JvmStatic
    fun getStrangerGender(): String? = PrefUtils.getString(STRANGER_GENDER, null)

    @JvmStatic
    fun setStrangerGender(gender: String?) = PrefUtils.putString(STRANGER_GENDER, gender)

    @JvmStatic
    fun getStrangerProfileImage(): String? = PrefUtils.getString(STRANGER_PROFILE_IMAGE, null)

    @JvmStatic
    fun setStrangerProfileImage(image: String?) = PrefUtils.putString(STRANGER_PROFILE_IMAGE, image)

    // Forgets the opponent; who I am stays.
    @JvmStatic
    fun clear() {
        // Must list every partner key, because any key left out would carry over into the next
        // chat.
        listOf(OTHER_TOKEN, OTHER_USER_ID, OTHER_CLIENT_TYPE, ROOM_ID, STRANGER_NAME, STRANGER_GENDER, STRANGER_PROFILE_IMAGE)
            .forEach { PrefUtils.remove(it) }
    }

    // Requests on other threads may ask at once: one id is made.
    @Synchronized
    private fun newIdOnce(key: String): String =
        PrefUtils.getString(key, null) ?: UUID.randomUUID().toString().also { PrefUtils.putString(key, it) }
}
