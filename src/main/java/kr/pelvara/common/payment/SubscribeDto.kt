/*
 * Body holding only a product id; @Keep stops renaming it.
 */
package kr.pelvara.common.payment

import androidx.annotation.Keep

@Keep
data class SubscribeDto(val productId: String)
