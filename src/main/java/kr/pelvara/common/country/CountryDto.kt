/*
 * Carries a country code and a language code, and @Keep stops shrinking tools from removing or
 * renaming it.
 */
package kr.pelvara.common.country

import androidx.annotation.Keep

@Keep
data class CountryDto(val countryCode: String, val languageCode: String)
