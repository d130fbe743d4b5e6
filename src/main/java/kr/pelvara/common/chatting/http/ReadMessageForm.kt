/*
 * Request body that names the other user and the room; both may be null.
 */
package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

@Keep
data class ReadMessageForm(
    val otherUserId: Long?,
    val roomId: Long?
)
