/*
 * One past match: the other user's id, nickname, gender (MALE by default in constructor calls),
 * match time and an optional avatar link.
 */
package kr.pelvara.common.matching

import androidx.annotation.Keep
import java.util.Date
import kr.pelvara.common.Gender

@Keep
data class MatchingHistoryDto(
    val userId: Long,
    val nickname: String,
    val gender: Gender = Gender.MALE,
    val createdAt: Date,
    val avatarLink: String?
)
