/*
 * Holds one receipt reply: a result, a status and an optional message, with two checks on them.
 */
package kr.pelvara.common.stomp

import androidx.annotation.Keep

@Keep
data class ReceiptResult(
    val result: String,
    val status: String,
    val message: String?
) {

    val isSuccess: Boolean
        get() {
            // An exact, case-sensitive match on result; status plays no part.
            return "success" == result
        }

    fun hasMessage(): Boolean {
        // An empty message still counts as present; only null does not.
        return null != message
    }

}
