/*
 * Sends the given text on as a typing status through MessageUtils.
 */
package kr.pelvara.common.room

import chat.utils.MessageUtils

internal class InputLogCoroutine {
    suspend operator fun invoke(value: CharSequence?) {
        MessageUtils.sendTypingStatus(value.toString())
    }
}
