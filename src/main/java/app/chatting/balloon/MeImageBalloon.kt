/*
 * Shows the user's own image message at a fixed 180dp width, with its height scaled to the
 * attachment's aspect ratio, and marks GIF attachments. The picture is loaded with Glide after any
 * earlier request on the same view is cleared. Tapping the error icon resets the message's sending
 * and failed flags, refreshes the list, then calls MessageUtils.sendImageMessage in the host
 * activity's lifecycle scope. Tapping the picture opens PhotoViewActivity with the attachment URL.
 */
package app.chatting.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import chat.utils.MessageUtils
import com.bumptech.glide.Glide
import base.BaseActivity
import kr.pelvara.common.R
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.PhotoViewActivity
import common.utils.DisplayUtils
import java.util.Date

class MeImageBalloon(
    parentView: View, notifyDataSetChanged: () -> Unit
) : BaseMessageViewHolder(parentView, R.id.layoutMeImage, notifyDataSetChanged) {
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewImageReadCheck)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewImageSentAt)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewImageError)
    private val imageView: ImageView = parentView.findViewById(R.id.imageViewMessageMe)
    private val gifMarkView: TextView = parentView.findViewById(R.id.textViewGifMark)

    override fun bindContent(message: Message) {
        bindImage(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_IMAGE == messageType
    }

    fun bindImage(message: Message) {
        // Image messages are expected to carry an attachment, and a null one throws here during
        // bind.
        val attachment = message.attachment!!

        val width = DisplayUtils.dpToPx(180f)
        // The height keeps the attachment's aspect ratio. For example, a 1080x1920 attachment
        // shown 540px wide gives 540 * 1920 / 1080 = 960px.
        val height = width * attachment.height / attachment.width

        imageView.layoutParams.width = width.toInt()
        imageView.layoutParams.height = height.toInt()

        gifMarkView.visibility =
            when {
                attachment.isGif -> View.VISIBLE
                else -> View.GONE
            }

        // Clearing first cancels any load still pending on this ImageView from an earlier bind, so
        // an older picture cannot arrive over the new one.
        Glide.with(container.context).clear(imageView)
        Glide.with(container.context).load(attachment.url).into(imageView)

        showSentAt(sentAtView)
        showReadCheck(readCheckView)
        showErrorIcon(errorView)

        errorView.setOnClickListener {
            // The flags are reset and createdAt is restamped before notifyCallback, so the
            // refreshed balloon reflects a send in progress.
            message.sending = true
            message.failed = false
            message.createdAt = Date()
            notifyCallback()

            (container.context as BaseActivity).lifecycleScope.launch {
                // The host context must be a BaseActivity, and notifyCallback is the only callback
                // handed to the send.
                MessageUtils.sendImageMessage(
                    container.context,
                    message,
                    callback = notifyCallback
                )
            }
        }

        imageView.setOnClickListener {
            // The URL is read from the message again at tap time, under the key the photo viewer
            // is given.
            val photoViewIntent =
                Intent(container.context, PhotoViewActivity::class.java).apply {
                    this.putExtra(
                        "key.photo.path",
                        message.attachment!!.url
                    )
                }

            container.context.startActivity(photoViewIntent)
        }
    }
}
