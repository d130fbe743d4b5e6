package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

/**
 * userId and token name the other user of the chat being left; both may be null.
 */
@Keep
data class DisconnectForm(
    val userId: Long?,
    val token: String?,
    val deviceId: String
)
