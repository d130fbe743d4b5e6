/*
 * Sends the current text of the message input field through the activity's presenter.
 */
package kr.pelvara.common.room

import androidx.appcompat.widget.AppCompatEditText
import app.chatting.presenter.ViewIds

internal class SubmitCoroutine(
    private val activity: RoomActivity
) {
    /**
     * The passed value is not used; the text is read from the field when the call runs.
     */
    suspend operator fun invoke(value: CharSequence?) {
        activity.presenter.sendTextMessage(
            activity.findViewById<AppCompatEditText>(
                ViewIds.messageInput
            ).text.toString()
        )
    }
}
