package kr.pelvara.common.friend

import androidx.annotation.Keep

/**
 * Searching is free maxCount times per hour hours; after that each search costs searchPoint.
 * Premium users search without limit.
 */
@Keep
data class SearchProperty(
    val premium: Boolean,
    val hour: Int,
    val maxCount: Int,
    val remainCount: Int,
    val searchPoint: Int,
    val currentPoint: Int
)
