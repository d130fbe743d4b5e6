/*
 * Shows a voice talk invitation received from another user, with its receive time. Tapping it
 * first asks for permissions through the injected PermissionChecker. If they are denied, a toast
 * is shown. If they are granted, a VoiceTalkDescriptionDialog is opened in free mode for the
 * message's room, using the host AppCompatActivity's fragment manager.
 */
package app.chatting.balloon

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.twilio.listeners.VoiceTalkDescriptionDialog
import common.utils.PermissionChecker
import java.text.DateFormat
import java.text.SimpleDateFormat
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.utils.showToastRes

class OtherVoiceTalkBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit,
    private val permissions: PermissionChecker
) :
    BaseMessageViewHolder(parentView, R.id.layoutOtherVoiceTalk, notifyDataSetChanged) {

    private val voiceTalkView: TextView = parentView.findViewById(R.id.textViewVoiceTalkOther)
    private val receivedAt: TextView = parentView.findViewById(R.id.textViewVoiceTalkOtherReceivedAt)

    override fun bindContent(message: Message) {
        bindMessage(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.OTHER_VOICE_TALK == messageType
    }

    fun bindMessage(message: Message) {
        // "a hh:mm" puts the AM/PM marker before 12-hour time in the default locale; e.g. 14:05
        // shows as "PM 02:05" in English. A new formatter is created on every bind.
        val dateFormat: DateFormat = SimpleDateFormat("a hh:mm")
        // sentAt must be non-null, or binding throws.
        receivedAt.text = dateFormat.format(message.sentAt!!)
        voiceTalkView.setOnClickListener { onVoiceTalkClick(message, it) }
    }

    private fun onVoiceTalkClick(message: Message, it: View) {
        // The lambda runs with the permission result. An early return@request exits only this
        // callback, not onVoiceTalkClick.
        permissions.request { permissionGranted ->
            if (!permissionGranted) {
                container.context.showToastRes(R.string.voice_talk_permission_denied)
                return@request
            }

            val descriptionDialog = VoiceTalkDescriptionDialog()
            descriptionDialog.setFreeMode(true)
            val roomName = message.roomName
            // roomName must be non-null, and the context must be an AppCompatActivity for the
            // fragment transaction below.
            descriptionDialog.setRoomName(roomName!!)
            (container.context as AppCompatActivity).supportFragmentManager.beginTransaction()
                .add(descriptionDialog, "twilioVoicetalkDescriptionDialog").commit()
        }
    }
}
