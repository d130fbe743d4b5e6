package kr.pelvara.common.auth

/**
 * Lower case, as the server names them.
 */
enum class AuthType {
    sms,
    firebase
}
