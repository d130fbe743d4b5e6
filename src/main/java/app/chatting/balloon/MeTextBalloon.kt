/*
 * Shows a text message the user sent, with the inherited sent-time, read-check and error
 * indicators. A long press vibrates briefly and opens a one-item menu. Its copy entry puts the
 * text on the clipboard and confirms with a toast. Tapping the error icon marks the message as
 * sending again, redraws, and resends it inside the host activity's lifecycleScope.
 */
package app.chatting.balloon

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import chat.utils.MessageUtils
import dialog.ConfirmDialog
import kotlinx.coroutines.launch
import base.BaseActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import java.util.Date

class MeTextBalloon(
    parentView: View,
    dataSetChanged: () -> Unit
) :
    BaseMessageViewHolder(parentView, R.id.layoutMeText, dataSetChanged) {

    private val textView: TextView = parentView.findViewById(R.id.textViewMessageMe)
    private val errorIcon: ImageView = parentView.findViewById(R.id.imageViewError)
    private val sentAt: TextView = parentView.findViewById(R.id.textViewSentAt)
    private val readCheckIcon: ImageView = parentView.findViewById(R.id.imageViewReadCheck)

    override fun bindContent(message: Message) {
        bindMessage(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_TEXT == messageType
    }

    fun bindMessage(message: Message) {
        textView.text = message.text
        showSentAt(sentAt)
        showReadCheck(readCheckIcon)
        showErrorIcon(errorIcon)
        // Listeners are set again on each bind so they act on the message currently shown.
        errorIcon.setOnClickListener { onRetryClick(message, it) }
        textView.setOnLongClickListener { onTextLongClick(message, it) }
    }

    private fun onTextLongClick(message: Message, it: View): Boolean {
        val vibrator = container.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A 5 ms vibration gives short haptic feedback before the menu appears.
        vibrator.vibrate(5)
        val context = container.context
        val menuDialog = ConfirmDialog(context, R.menu.copy_menu, onItemClick = { menu ->
            if (menu.id == R.id.copy) {
                val text = message.text
                val clipboard = container.context
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                // The clip carries the fixed label "CopyText" together with the raw message text.
                val clip = ClipData.newPlainText("CopyText", text)
                clipboard.setPrimaryClip(clip)

                // The message text must be non-null here, or the !! throws after the clip was
                // already set.
                val toastText = String.format(container.context.getString(R.string.copy_complete), text!!)
                Toast.makeText(container.context, toastText, Toast.LENGTH_SHORT).show()
            }
        })
        menuDialog.show(container.context)

        // Returning false leaves the long click unconsumed, so the view may still run its own
        // long-press handling.
        return false
    }

    /**
     * notifyCallback is passed as both the success and failure hook, so the row is redrawn
     * whichever way the resend ends. The cast requires a BaseActivity context.
     */
    private fun onRetryClick(message: Message, it: View) {
        message.sending = true
        message.failed = false
        message.sentAt = Date()
        notifyCallback()
        val baseActivity = container.context as BaseActivity
        baseActivity.lifecycleScope.launch {
            MessageUtils.sendTextMessage(
                container.context,
                message,
                successHook = notifyCallback,
                failHook = notifyCallback
            )
        }
    }
}
