package kr.pelvara.common.fcm.dto

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import core.Preferences
import java.util.Date
import kr.pelvara.common.chatting.Message

/**
 * A match was made: the other user of the new chat. message records the connection in the chat,
 * notice is the server's word for the new chat.
 */
@Keep
class ConnectFcmDto(
    val userId: Long? = null,
    val token: String? = null,
    val clientType: String? = null,
    val nickname: String? = null,
    val gender: String? = null,
    val countryCode: String? = null,
    val avatarLink: String? = null,
    val message: String? = null,
    val notice: String? = null,
    val createdAt: Date? = null
) : AbstractFcmDto() {

    /**
     * The other user is kept before the base handle runs, so its token check passes for this
     * event and for the ones after it.
     */
    override fun handle(context: Context, intent: Intent) {
        Preferences.setOtherToken(token)
        Preferences.setOtherUserId(userId)
        Preferences.setOtherClientType(clientType)
        Preferences.setRoomId(roomId)
        Preferences.setStrangerName(nickname)
        Preferences.setStrangerGender(gender)
        Preferences.setStrangerProfileImage(avatarLink)
        super.handle(context, intent)
    }

    override fun getNotificationMessage(): String? = message

    override val chatMessage: Message
        get() = Message(message, Message.MessageType.SYSTEM, date = createdAt ?: Date())

    // Dated a millisecond after the connection record so it sorts below it.
    val noticeMessage: Message
        get() = Message(notice, Message.MessageType.SYSTEM, date = Date((createdAt ?: Date()).time + 1))
}
