package kr.pelvara.common.fcm.dto

import androidx.annotation.Keep
import java.util.Date
import kr.pelvara.common.chatting.Message
import media.MessageAttachment

/**
 * A message of the other user, of any talk type. message is the text, or for media a short
 * description that the notification shows; url and thumbnailUrl point at the uploaded media and
 * roomName at the Twilio room of a face or voice talk. timeout is in milliseconds.
 */
@Keep
class MessageFcmDto(
    val type: String? = null,
    val userId: Long? = null,
    val message: String? = null,
    val url: String? = null,
    val thumbnailUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val gif: Boolean = false,
    val timeout: Long? = null,
    val roomName: String? = null,
    val createdAt: Date? = null
) : AbstractFcmDto() {

    override fun getNotificationMessage(): String? = message

    override val chatMessage: Message
        get() {
            val date = createdAt ?: Date()
            val media = MessageAttachment(url = url, thumbnailUrl = thumbnailUrl, width = width, height = height, isGif = gif)
            return when (type) {
                "IMAGE_MESSAGE" -> Message(type = Message.MessageType.OTHER_IMAGE, attachment = media, date = date)
                "IMAGE_TIMEOUT_MESSAGE" -> Message(type = Message.MessageType.OTHER_IMAGE_TIME_OUT, attachment = media, date = date)
                    .also { it.timeout = timeout }
                "VIDEO_MESSAGE" -> Message(type = Message.MessageType.OTHER_VIDEO, attachment = media, date = date)
                "AUDIO_MESSAGE" -> Message(type = Message.MessageType.OTHER_AUDIO, attachment = media, date = date)
                "FACETALK_MESSAGE" -> Message(type = Message.MessageType.OTHER_FACE_TALK, date = date, twilioRoomName = roomName)
                "VOICETALK_MESSAGE" -> Message(type = Message.MessageType.OTHER_VOICE_TALK, date = date, twilioRoomName = roomName)
                else -> Message(message, Message.MessageType.OTHER_TEXT, date = date)
            }
        }
}
