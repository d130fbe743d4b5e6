package websocket

/**
 * WebSocket close status codes (RFC 6455, section 7.4.1).
 */
object CloseCodes {
    // Normal closure: the purpose of the connection has been fulfilled.
    const val DEFAULT = 1000
}
