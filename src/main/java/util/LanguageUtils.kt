package util

import java.util.Locale

object LanguageUtils {

    /**
     * The language's name in the default locale, e.g. "ko" gives "Korean"; a tag with a region
     * keeps it, e.g. "zh-TW" gives "Chinese (Taiwan)". An unknown code is returned as it is.
     */
    fun getDisplayLanguage(code: String): String {
        val name = Locale.forLanguageTag(code).displayName
        return name.ifEmpty { code }
    }
}
