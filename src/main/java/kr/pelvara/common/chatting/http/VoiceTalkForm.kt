package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

/**
 * callId is the Twilio room that the other user is invited to.
 */
@Keep
data class VoiceTalkForm(
    val otherUserId: Long,
    val otherToken: String?,
    val callId: String,
    val otherClientType: String?,
    val roomId: Long?
)
