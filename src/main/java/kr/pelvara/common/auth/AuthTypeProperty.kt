package kr.pelvara.common.auth

import androidx.annotation.Keep

/**
 * How the server wants phone numbers verified.
 */
@Keep
data class AuthTypeProperty(val authType: AuthType)
