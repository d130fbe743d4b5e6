/*
 * One received message from the API, with sender id, gender and name; only avatarLink may be null.
 */
package kr.pelvara.common.message

import androidx.annotation.Keep
import java.util.Date
import kr.pelvara.common.Gender

@Keep
data class MessageDto constructor(
    val messageId: Long,
    val userId: Long,
    val gender: Gender,
    val nickname: String,
    val content: String,
    val createdAt: Date,
    val avatarLink: String?,
)
