package kr.pelvara.common.payment

import androidx.annotation.Keep

/**
 * A Play purchase as the billing library reports it, sent so the server can credit it.
 */
@Keep
data class PurchaseRequest(
    val orderId: String,
    val packageName: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseToken: String,
    val purchaseState: Int,
    val developerPayload: String,
    val autoRenewing: Boolean,
    val acknowledged: Boolean,
    val originalJson: String,
    val signature: String,
    val skus: List<String>
)
