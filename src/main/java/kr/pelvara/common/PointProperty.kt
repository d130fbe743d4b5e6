package kr.pelvara.common

import androidx.annotation.Keep

/**
 * Prices in points.
 */
@Keep
data class PointProperty(
    val bulkMessagePrice: Int,
    val faceTalkPrice: Int,
    val voiceTalkPrice: Int
)
