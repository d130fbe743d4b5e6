package websocket

/**
 * WebSocket close status codes (RFC 6455, section 7.4.1).
 */
object CloseCodes {
    /** Normal closure. */
    const val DEFAULT: Int = 1000
}
