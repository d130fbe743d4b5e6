/*
 * Carries the server's subscription benefit data, where state and the nullable expiredAt drive the
 * expiry message.
 */
package kr.pelvara.common.setting.premium

import androidx.annotation.Keep
import java.util.Date

@Keep
data class SubscribeBenefitDto(
    val basicPoint: Int,
    val extraPoint: Int,
    val benefitDescription: String,
    val continuousCount: Int,
    val state: SubscribeState,
    val expiredAt: Date?
)
