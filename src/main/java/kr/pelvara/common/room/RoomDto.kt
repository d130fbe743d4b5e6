package kr.pelvara.common.room

import androidx.annotation.Keep
import java.util.Date
import kr.pelvara.common.Gender

/**
 * A lasting chat with one other user. owner is true for the user who asked for the room; the
 * other one allows it, and until then allow is false. token and clientType address the other
 * user's messages as in a random chat.
 */
@Keep
data class RoomDto(
    val roomId: Long,
    val otherUserId: Long,
    val nickname: String,
    val gender: Gender,
    val countryCode: String,
    val avatarLink: String?,
    val token: String,
    val clientType: String,
    val owner: Boolean,
    var allow: Boolean,
    val lastMessage: String?,
    val updatedAt: Date
)
