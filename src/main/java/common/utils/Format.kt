package common.utils

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * The country's name in the default locale, e.g. "KR" gives "South Korea"; an unknown code is
 * returned as it is.
 */
fun getCountryName(countryCode: String): String {
    val name = Locale("", countryCode).displayCountry
    return name.ifEmpty { countryCode }
}

/**
 * Date and time for list rows, in the default locale's medium date and short time style.
 */
fun dateText(date: Date): String {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)
}
