package kr.pelvara.common.chatting

import media.MessageAttachment
import java.io.Serializable
import java.util.Date

/**
 * One row of the chat list: a message of either side, a notice or a marker. The send state is
 * kept here by MessageUtils and shown by the balloons.
 */
class Message(
    val text: String? = null,
    val type: MessageType,
    val attachment: MessageAttachment? = null,
    var date: Date? = null,
    twilioRoomName: String? = null
) : Serializable {

    /** The Twilio room of a face or voice talk; it is also the call id sent to the other side. */
    var roomName: String? = twilioRoomName

    /** The text that is sent. */
    val content: String?
        get() = text

    /** The part that is uploaded. */
    val media: MessageAttachment?
        get() = attachment

    // Shown as the time of the message until a send stamps its own.
    var sentAt: Date? = date

    // The same time as sentAt, under the name some balloons use.
    var createdAt: Date?
        get() = sentAt
        set(value) {
            sentAt = value
        }

    // My messages are made just before they are sent.
    var sending: Boolean = type.name.startsWith("ME_")
    var failed: Boolean = false
    var isDelivered: Boolean = false
    var isRead: Boolean = false

    val isSent: Boolean
        get() = !sending && !failed

    // Milliseconds a time-limited image may be looked at.
    var timeout: Long? = null

    // When a time-limited image was opened, 0 until then.
    var viewedAt: Long = 0L

    // When a time-limited image stops being viewable, 0 while it has not been opened.
    val expireAt: Long
        get() = if (viewedAt == 0L) 0L else viewedAt + (timeout ?: 0L)

    // The row above this one, set by the list; not part of the message itself.
    @Transient
    var previousMessage: Message? = null

    enum class MessageType(val otherMessage: Boolean) {
        ME_TEXT(false),
        ME_IMAGE(false),
        ME_IMAGE_TIME_OUT(false),
        ME_VIDEO(false),
        ME_AUDIO(false),
        ME_FACE_TALK(false),
        ME_VOICE_TALK(false),
        OTHER_TEXT(true),
        OTHER_IMAGE(true),
        OTHER_IMAGE_TIME_OUT(true),
        OTHER_VIDEO(true),
        OTHER_AUDIO(true),
        OTHER_FACE_TALK(true),
        OTHER_VOICE_TALK(true),
        SYSTEM(false),
        UNKNOWN(false),
        DISCONNECT(false)
    }
}
