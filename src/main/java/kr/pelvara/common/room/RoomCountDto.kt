package kr.pelvara.common.room

import androidx.annotation.Keep

/**
 * requestCount counts the rooms that wait for this user to allow them.
 */
@Keep
data class RoomCountDto(
    val count: Int,
    val requestCount: Int
)
