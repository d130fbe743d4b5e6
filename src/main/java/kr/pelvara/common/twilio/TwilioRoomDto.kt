/*
 * Names one Twilio room; the sid is nullable and may be absent.
 */
package kr.pelvara.common.twilio

import androidx.annotation.Keep

@Keep
data class TwilioRoomDto(
    val name: String,
    val sid: String?
)
