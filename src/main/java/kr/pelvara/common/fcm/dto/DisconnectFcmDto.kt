/*
 * The other user left the chat; the notification and the chat's system line both show message.
 */
package kr.pelvara.common.fcm.dto

import androidx.annotation.Keep
import java.util.Date
import kr.pelvara.common.chatting.Message

/**
 * The other user left the chat.
 */
@Keep
class DisconnectFcmDto(
    val userId: Long? = null,
    val message: String? = null,
    val createdAt: Date? = null
) : AbstractFcmDto() {

    override fun getNotificationMessage(): String? = message

    /**
     * Without a server date, the line is dated now.
     */
    override val chatMessage: Message
        get() = Message(message, Message.MessageType.SYSTEM, date = createdAt ?: Date())
}
