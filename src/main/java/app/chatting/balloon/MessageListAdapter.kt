package app.chatting.balloon

import android.Manifest
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.twilio.listeners.FaceTalkDescriptionDialog
import audio.dialog.AudioPlayDialog
import com.bumptech.glide.Glide
import common.utils.PermissionChecker
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.utils.showToastRes

/**
 * The messages of a chat. Every row holds every balloon layout, with one holder of each balloon
 * class bound to it; each holder shows its layout only for its own message types.
 */
class MessageListAdapter(private val activity: AppCompatActivity) : BaseAdapter() {

    val messages: MutableList<Message> = mutableListOf()

    private val permissions = PermissionChecker(activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

    // A voice talk needs the microphone only.
    private val audioPermission = PermissionChecker(activity, Manifest.permission.RECORD_AUDIO)

    private val notify: () -> Unit = { notifyDataSetChanged() }

    fun add(message: Message) {
        message.previousMessage = messages.lastOrNull()
        messages.add(message)
        notifyDataSetChanged()
    }

    fun clear() {
        messages.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = messages.size

    override fun getItem(position: Int): Message = messages[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: LayoutInflater.from(activity).inflate(R.layout.item_chat_row, parent, false).also {
            it.tag = listOf(
                MeTextBalloon(it, notify), OtherTextBalloon(it, notify),
                MeImageBalloon(it, notify), MeImageTimeoutBalloon(it, notify), OtherImageTimeoutBalloon(it, notify),
                MeVideoBalloon(it, notify), OtherVideoBalloon(it, notify),
                MeFaceTalkBalloon(it, notify, permissions), OtherVoiceTalkBalloon(it, notify, audioPermission),
                SystemMessageViewHolder(it, notify), UnknownMessageViewHolder(it, notify)
            )
        }
        val message = messages[position]
        val holders = row.tag as List<BaseMessageViewHolder>
        holders.forEach { it.bind(message) }
        // A type that no holder takes shows the name and profile as the balloons do.
        if (holders.none { it.isViewType(message.type) }) holders[0].showProfile(message)
        bindPlain(row, message)
        return row
    }

    // Types that have no balloon class: the disconnect marker, audio, and the talks the other
    // balloons don't draw.
    private fun bindPlain(row: View, message: Message) {
        val type = message.type
        row.findViewById<View>(R.id.layoutDisconnect).visibility = visibleIf(type == Message.MessageType.DISCONNECT)
        row.findViewById<View>(R.id.layoutMeVoiceTalk).visibility = visibleIf(type == Message.MessageType.ME_VOICE_TALK)
        row.findViewById<View>(R.id.layoutOtherFaceTalk).visibility = visibleIf(type == Message.MessageType.OTHER_FACE_TALK)
        // The other's image: shown as sent, opened in the photo viewer on a tap.
        row.findViewById<View>(R.id.layoutOtherImage).visibility = visibleIf(type == Message.MessageType.OTHER_IMAGE)
        if (type == Message.MessageType.OTHER_IMAGE) {
            val image = row.findViewById<ImageView>(R.id.imageViewMessageOther)
            Glide.with(activity).load(message.attachment?.url).into(image)
            image.setOnClickListener {
                activity.startActivity(Intent(activity, PhotoViewActivity::class.java).putExtra("key.photo.path", message.attachment?.url))
            }
        }
        listOf(
            Message.MessageType.ME_AUDIO to R.id.buttonPlayMeAudio,
            Message.MessageType.OTHER_AUDIO to R.id.buttonPlayOtherAudio
        ).forEach { (audioType, buttonId) ->
            val button = row.findViewById<Button>(buttonId)
            (button.parent as View).visibility = visibleIf(type == audioType)
            button.setOnClickListener {
                message.attachment?.url?.let { uri ->
                    activity.supportFragmentManager.beginTransaction().add(AudioPlayDialog(uri), "AudioPlayDialog").commit()
                }
            }
        }
        // The other's face talk is joined for free, as MeFaceTalkBalloon joins one.
        row.findViewById<View>(R.id.textViewFaceTalkOther).setOnClickListener {
            permissions.request { granted ->
                if (granted) {
                    val dialog = FaceTalkDescriptionDialog().apply {
                        setFreeMode(true)
                        setRoomName(message.roomName!!)
                    }
                    activity.supportFragmentManager.beginTransaction().add(dialog, "twilioFacetalkDescriptionDialog").commit()
                } else {
                    activity.showToastRes(R.string.permission_denied)
                }
            }
        }
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE
}
