package kr.pelvara.common.payment

import androidx.annotation.Keep
import com.android.billingclient.api.SkuDetails

/**
 * A product the server sells. skuDetails is filled in from Play after the list arrives and is not
 * part of the server's answer.
 */
@Keep
data class SkuItemDto(
    val skuName: String,
    val formatAmount: String,
    val isTimeType: Boolean
) {
    @Transient
    lateinit var skuDetails: SkuDetails
}
