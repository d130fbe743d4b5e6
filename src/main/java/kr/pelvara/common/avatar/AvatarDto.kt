/*
 * One avatar: the id that updateAvatar is sent to choose it, and its image link.
 */
package kr.pelvara.common.avatar

import androidx.annotation.Keep

@Keep
data class AvatarDto(
    val avatarId: Long,
    val avatarLink: String
)
