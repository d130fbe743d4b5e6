/*
 * Binds a text message from the other user together with its received time. A long press vibrates
 * briefly and opens a ConfirmDialog built from the copy_text menu. Picking the copy item puts the
 * message text on the clipboard as plain text and shows a toast formatted with that text.
 */
package app.chatting.balloon

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import android.widget.Toast
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import dialog.ConfirmDialog
import java.text.SimpleDateFormat
import java.util.Locale

class OtherTextBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit
) :
    BaseMessageViewHolder(parentView, R.id.layoutOtherText, notifyDataSetChanged) {

    private val messageView: TextView = parentView.findViewById(R.id.textViewMessageOther)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewOtherTextReceivedAt)

    override fun bindContent(message: Message) {
        bindText(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.OTHER_TEXT == messageType
    }

    fun bindText(message: Message) {
        messageView.text = message.text

        // This formatter sets the default locale explicitly. The "a hh:mm" pattern yields strings
        // such as "PM 03:07".
        val sdf = SimpleDateFormat("a hh:mm", Locale.getDefault())
        sentAtView.text = sdf.format(message.createdAt!!)

        // The vibration runs for 5 ms, as feedback that the long press was recognised.
        messageView.setOnLongClickListener {

            (container.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .vibrate(5)

            ConfirmDialog(
                container.context,
                R.menu.copy_text,
                onItemClick = { item ->
                    if (item.id == R.id.menuCopy) {
                        val text = message.text
                        val clipboard =
                            container.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // "CopyText" is the clip's label, and the message text is its content.
                        val clip = ClipData.newPlainText("CopyText", text)
                        clipboard.setPrimaryClip(clip)

                        // The copy_complete string serves as a format pattern with the copied text
                        // as its argument, and a null text throws at the !!.
                        Toast.makeText(
                            container.context,
                            container.context.getString(R.string.copy_complete).format(text!!),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
                .show(container.context)
            // Returning false tells the view system the long click was not consumed.
            false
        }
    }
}
