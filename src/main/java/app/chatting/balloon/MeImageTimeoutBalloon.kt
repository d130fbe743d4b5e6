/*
 * Shows a sent image message that has a timeout. The thumbnail is 180dp wide and its height
 * follows the attachment's aspect ratio. A GIF badge and a description with the timeout in seconds
 * sit beside it. Tapping the thumbnail opens the photo viewer only while expireAt is 0, and it
 * stamps viewedAt. Tapping the error icon resets the send state, redraws through the inherited
 * callback, and starts the image send again in the host activity's lifecycleScope.
 */
package app.chatting.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import chat.utils.MessageUtils
import com.bumptech.glide.Glide
import app.AppHolder
import common.utils.DisplayUtils
import kotlinx.coroutines.launch
import base.BaseActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.utils.showToastRes
import java.util.Date

class MeImageTimeoutBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit
) :
    BaseMessageViewHolder(parentView, R.id.layoutMeImageTimeout, notifyDataSetChanged) {

    private val readCheckIcon: ImageView = parentView.findViewById(R.id.imageViewImageTimeoutReadCheck)
    private val sentAt: TextView = parentView.findViewById(R.id.textViewImageTimeoutSentAt)
    private val errorIcon: ImageView = parentView.findViewById(R.id.imageViewImageTimeoutError)
    private val thumbnail: ImageView = parentView.findViewById(R.id.imageViewMessageTimeoutMe)
    private val description: TextView = parentView.findViewById(R.id.textViewMeTimeoutImageDescription)
    private val gifMark: TextView = parentView.findViewById(R.id.textViewMeTimeoutGifMark)

    override fun bindContent(message: Message) {
        bindImage(message)
    }

    /**
     * Only ME_IMAGE_TIME_OUT messages are bound by this holder.
     */
    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_IMAGE_TIME_OUT == messageType
    }

    fun bindImage(message: Message) {
        val attachment = message.attachment
        val width = DisplayUtils.dpToPx(180f)
        // Height keeps the attachment's aspect ratio at the fixed width; e.g. 360px wide for an
        // 800x600 attachment gives 360 * 600 / 800 = 270px. The attachment must be non-null or the
        // !! throws.
        val photoHeight = width * attachment!!.height / attachment.width
        gifMark.visibility = if (attachment.isGif) View.VISIBLE else View.GONE
        // Divides the timeout by 1000 for display, so a timeout of 10000 shows as 10.
        description.text = String.format(
            AppHolder.getString(R.string.timeout_image_description),
            message.timeout!! / 1000
        )
        thumbnail.layoutParams.width = width.toInt()
        thumbnail.layoutParams.height = photoHeight.toInt()
        // Clearing any pending Glide request first stops a reused view from showing an image
        // loaded for an earlier message.
        Glide.with(container.context).clear(thumbnail)
        Glide.with(container.context).load(attachment.path).into(thumbnail)
        showSentAt(sentAt)
        showReadCheck(readCheckIcon)
        showErrorIcon(errorIcon)
        // Listeners are replaced on every bind so their lambdas capture the message now shown, not
        // one from an earlier bind.
        errorIcon.setOnClickListener { onRetryClick(message, it) }
        thumbnail.setOnClickListener { onImageClick(message, it) }
    }

    private fun onImageClick(message: Message, it: View) {
        // Any nonzero expireAt blocks opening the photo and shows the already-viewed toast
        // instead.
        if (message.expireAt != 0L) {
            val context = container.context
            if (null != context) {
                context.showToastRes(R.string.already_viewed_photo)
            }
            return
        }
        val intent = Intent(container.context, PhotoViewActivity::class.java)
        val attachment = message.attachment
        intent.putExtra("key.photo.path", attachment!!.path)
        val timeout = message.timeout
        // Timeout must be non-null here, or the !! throws before the viewer starts.
        intent.putExtra("key.photo.timeout", timeout!!)
        container.context.startActivity(intent)
        // viewedAt is set to the current epoch milliseconds only after the viewer activity is
        // started.
        message.viewedAt = System.currentTimeMillis()
    }

    /**
     * Send state is reset and redrawn before the coroutine starts, so the row shows it as sending
     * at once. The cast assumes the host context is a BaseActivity; any other context throws
     * ClassCastException. Work in lifecycleScope is cancelled when that activity is destroyed.
     */
    private fun onRetryClick(message: Message, it: View) {
        message.sending = true
        message.failed = false
        message.sentAt = Date()
        notifyCallback()
        val baseActivity = container.context as BaseActivity
        baseActivity.lifecycleScope.launch {
            MessageUtils.sendImageMessage(container.context, message, true, notifyCallback)
        }
    }
}
