package kr.pelvara.common.fcm.dto

import androidx.annotation.Keep

/**
 * The other user allowed the room this user asked for (roomId).
 */
@Keep
class ChatRoomAllowFcmDto(
    val nickname: String? = null,
    val message: String? = null
) : AbstractFcmDto() {

    override fun getNotificationMessage(): String? = message
}
