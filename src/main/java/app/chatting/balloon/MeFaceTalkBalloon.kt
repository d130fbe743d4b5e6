/*
 * Binds an outgoing face-talk message and wires two taps on it. Tapping the error icon resends the
 * message: it first flips the sending and failed flags, then refreshes through the inherited
 * callback, then launches the send in the host activity's lifecycle scope. Tapping the text asks
 * the injected PermissionChecker for permission. Once permission is granted, it adds a free-mode
 * FaceTalkDescriptionDialog for the message's room through the activity's fragment manager.
 */
package app.chatting.balloon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import chat.utils.MessageUtils
import base.BaseActivity
import kr.pelvara.common.R
import app.twilio.listeners.FaceTalkDescriptionDialog
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.utils.showToastRes
import common.utils.PermissionChecker
import java.util.Date

class MeFaceTalkBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit,
    private val permissions: PermissionChecker
) : BaseMessageViewHolder(parentView, R.id.layoutMeFaceTalk, notifyDataSetChanged) {
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewFaceTalkReadCheck)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewFaceTalkSentAt)
    private val meTextView: TextView = parentView.findViewById(R.id.textViewFaceTalkMe)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewFaceTalkError)

    override fun bindContent(message: Message) {
        bindFaceTalk(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_FACE_TALK == messageType
    }

    /**
     * Listeners are set again on every bind, replacing any from an earlier bind, so each lambda
     * captures the message currently shown.
     */
    fun bindFaceTalk(message: Message) {
        showSentAt(sentAtView)
        showReadCheck(readCheckView)
        showErrorIcon(errorView)

        errorView.setOnClickListener {

            // The state changes before notifyCallback, so the refresh sees the message as sending
            // rather than failed, with a new creation time.
            message.sending = true
            message.failed = false
            message.createdAt = Date()
            notifyCallback()

            (container.context as BaseActivity).lifecycleScope.launch {
                // The host context must be a BaseActivity for the cast to succeed, and
                // notifyCallback is passed for both callback arguments.
                MessageUtils.sendFaceTalkMessage(
                    container.context,
                    message,
                    notifyCallback,
                    notifyCallback
                )
            }
        }

        meTextView.setOnClickListener {
            // The dialog or the denial toast is shown only from inside the request callback, after
            // the checker reports its result.
            permissions.request { granted ->
                if (granted) {
                    val descriptionDialog = FaceTalkDescriptionDialog()
                        .apply {
                            setFreeMode(true)
                            // roomName must be non-null by the time of the tap, or the !! throws
                            // inside the callback.
                            setRoomName(message.roomName!!)
                        }
                    (container.context as AppCompatActivity).supportFragmentManager.beginTransaction()
                        .add(descriptionDialog, "twilioFacetalkDescriptionDialog")
                        .commit()
                } else {
                    container.context.showToastRes(R.string.permission_denied)
                }
            }
        }
    }
}
