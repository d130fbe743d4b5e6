package app.stomp

import java.util.regex.Pattern

/**
 * One STOMP frame: a command, its headers and an optional body.
 */
class StompFrame(
    val command: String?,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null
) {
    companion object {
        // A header line "name:value"; the value runs to the end of the line.
        val headerPattern: Pattern = Pattern.compile("([^:\\s]+)\\s*:\\s*(.*)")

        // Every frame ends with a NUL octet.
        const val delimiter = "\u0000"
    }
}
