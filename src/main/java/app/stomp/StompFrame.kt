package app.stomp

import java.util.regex.Pattern

/**
 * One STOMP 1.2 frame: a command line, "key:value" header lines, a blank line and a body ended by
 * NUL.
 */
class StompFrame(
    val command: String,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null
) {
    companion object {
        /** A header line; the key ends at the first colon, the value may hold more. */
        val headerPattern: Pattern = Pattern.compile("([^:\\s]+):([^\\r\\n]*)")

        /** Ends every frame. */
        const val delimiter: String = "\u0000"
    }
}
