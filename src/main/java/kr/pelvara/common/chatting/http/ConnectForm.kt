package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

/**
 * Gender names; UNKNOWN as receiverGender accepts anyone.
 */
@Keep
data class ConnectForm(
    val myGender: String,
    val receiverGender: String
)
