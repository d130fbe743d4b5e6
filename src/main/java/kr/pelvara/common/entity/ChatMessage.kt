package kr.pelvara.common.entity

import android.net.Uri
import kr.pelvara.common.chatting.Message
import media.MessageAttachment
import java.util.Date

/**
 * A message kept on this device: one row of MessageRepository's message table. media is my
 * attachment's uri or the server's url of a received one.
 */
class ChatMessage(
    private val id: Long,
    private val type: String,
    private val text: String?,
    private val date: Long?,
    private val media: String?,
    private val thumbnail: String?,
    private val width: Int,
    private val height: Int,
    private val isGif: Boolean,
    private val timeout: Long?,
    private val roomName: String?
) {
    fun messageId(): Long = id

    /** The message as the chat list shows it; it was sent or received, so nothing is pending. */
    fun toMessage(): Message {
        val messageType = Message.MessageType.valueOf(type)
        val attachment = media?.let {
            if (messageType.otherMessage) {
                MessageAttachment(url = it, thumbnailUrl = thumbnail, width = width, height = height, isGif = isGif)
            } else {
                MessageAttachment(uri = Uri.parse(it), width = width, height = height, isGif = isGif)
            }
        }
        return Message(text, messageType, attachment, date?.let(::Date), roomName).also {
            it.timeout = timeout
            it.sending = false
        }
    }
}
