package kr.pelvara.common.ranchatuser

import androidx.annotation.Keep
import kr.pelvara.common.Gender

/**
 * The current user as the server keeps it. freeUntilSeconds is what is left of a free period in
 * which choosing the other's gender costs nothing.
 */
@Keep
data class RanchatUserDto(
    val id: Long,
    val nickname: String,
    val gender: Gender,
    val countryCode: String,
    val avatarLink: String?,
    val point: Int,
    val freeUntilSeconds: Int,
    val premium: Boolean,
    val useAlarm: Boolean,
    val useSearch: Boolean,
    val useAllowRoomAccept: Boolean,
    val viewAd: Boolean,
    val admobReward: Int,
    val adOrder: List<String>,
    val everyShowInterstitialAd: Int
)
