package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

/**
 * A text message to the other user. message is the text itself; text and encryptedText are the
 * optional encrypted copies, sent only when they were given.
 */
@Keep
data class ChatForm(
    val otherUserId: Long,
    val text: String?,
    val message: String,
    val encryptedText: String?,
    val roomId: Long?,
    val encryptedMode: Boolean
)
