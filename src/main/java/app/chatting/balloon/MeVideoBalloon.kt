/*
 * Shows a video message the user sent as a thumbnail at a fixed 180dp width. The height is scaled
 * to the attachment's dimensions. Tapping the thumbnail opens VideoViewActivity with the video's
 * path and size, and unlike the timed image balloon there is no expiry check. Tapping the error
 * icon resets the send state, redraws, and calls the video send again in the host activity's
 * lifecycleScope.
 */
package app.chatting.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import chat.utils.MessageUtils
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import base.BaseActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.video.VideoViewActivity
import java.util.Date

class MeVideoBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit
) :
    BaseMessageViewHolder(parentView, R.id.layoutMeVideo, notifyDataSetChanged) {

    private val readCheckIcon: ImageView = parentView.findViewById(R.id.imageViewVideoReadCheck)
    private val sentAt: TextView = parentView.findViewById(R.id.textViewVideoSentAt)
    private val errorIcon: ImageView = parentView.findViewById(R.id.imageViewVideoError)
    private val thumbnail: ImageView = parentView.findViewById(R.id.imageViewThumbnailMessageMe)

    override fun bindContent(message: Message) {
        bindMessage(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_VIDEO == messageType
    }

    fun bindMessage(message: Message) {
        val attachment = message.attachment
        val width = common.utils.DisplayUtils.dpToPx(180f)
        // E.g. 360px wide and a 1920x1080 video give 360 * 1080 / 1920 = 202.5, which toInt
        // truncates to 202px.
        val photoHeight = width * attachment!!.height / attachment.width
        thumbnail.layoutParams.width = width.toInt()
        thumbnail.layoutParams.height = photoHeight.toInt()
        Glide.with(container.context).clear(thumbnail)
        // The balloon loads thumbnailPath, while the tap handler passes path, so the still image
        // and the played video can come from different sources.
        Glide.with(container.context).load(attachment.thumbnailPath).into(thumbnail)
        showSentAt(sentAt)
        showReadCheck(readCheckIcon)
        showErrorIcon(errorIcon)
        errorIcon.setOnClickListener { onRetryClick(message, it) }
        thumbnail.setOnClickListener {
            onThumbnailClick(
                message,
                it
            )
        }
    }

    private fun onThumbnailClick(message: Message, it: View) {
        val attachment = message.attachment
        val context = container.context
        val intent = Intent(container.context, VideoViewActivity::class.java)
        // The extra names come from VideoViewActivity.keys, so the sender and the receiving
        // activity share the same keys.
        VideoViewActivity.keys.apply {
            intent.putExtra(urlKey, attachment!!.path)
            intent.putExtra(widthKey, attachment.width)
            intent.putExtra(heightKey, attachment.height)
        }
        context.startActivity(intent)
    }

    /**
     * State is reset and notifyCallback runs before the send coroutine, so the row shows the retry
     * as in progress. notifyCallback is also passed on to sendVideoMessage.
     */
    private fun onRetryClick(message: Message, it: View) {
        message.sending = true
        message.failed = false
        message.sentAt = Date()
        notifyCallback()
        val baseActivity = container.context as BaseActivity
        baseActivity.lifecycleScope.launch {
            MessageUtils.sendVideoMessage(container.context, message, notifyCallback)
        }
    }
}
