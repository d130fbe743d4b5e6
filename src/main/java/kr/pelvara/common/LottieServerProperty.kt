package kr.pelvara.common

import androidx.annotation.Keep

/**
 * An animation the server may ask the app to show; url is null when enable is false.
 */
@Keep
data class LottieServerProperty(
    val enable: Boolean,
    val url: String?
)
