package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

/**
 * message is the text typed so far.
 */
@Keep
data class TypingForm(
    val otherUserId: Long,
    val otherToken: String?,
    val otherClientType: String?,
    val roomId: Long?,
    val message: String
)
