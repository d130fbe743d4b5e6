/*
 * Carries an optional error message, and @Keep keeps the class from being stripped.
 */
package kr.pelvara.common.http

import androidx.annotation.Keep

@Keep
data class ErrorDto(
    val message: String?
)
