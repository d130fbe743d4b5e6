package common.utils

object TextValidator {

    /**
     * Whitespace-only text counts as empty.
     */
    fun isEmpty(text: String?): Boolean {
        return text.isNullOrBlank()
    }
}
