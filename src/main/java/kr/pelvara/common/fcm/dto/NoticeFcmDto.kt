/*
 * Notice push with a country code and text, shown in chat as a SYSTEM message, and the base class
 * broadcasts it without a toast.
 */
package kr.pelvara.common.fcm.dto

import androidx.annotation.Keep
import kr.pelvara.common.chatting.Message
import java.util.Date

@Keep
data class NoticeFcmDto(val countryCode: String, val message: String) : AbstractFcmDto() {
    override val chatMessage: Message
        get() = Message(message, Message.MessageType.SYSTEM, date = Date())
}
