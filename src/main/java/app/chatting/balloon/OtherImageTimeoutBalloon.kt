/*
 * Shows an image received from the other user that can be opened only once, for a limited time.
 * The preview is drawn blurred at 180dp width with aspect-scaled height, the description states
 * the limit in seconds, and GIF attachments get a mark. A tap launches PhotoViewActivity with the
 * URL and the timeout while viewedAt is still 0, then stamps viewedAt. After that, taps only show
 * an already-viewed toast. The report icon opens a ReportDialog aimed at the other-user id stored
 * in Preferences.
 */
package app.chatting.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import kr.pelvara.common.R
import app.AppHolder
import core.Preferences
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.PhotoViewActivity
import app.gender.ReportDialog
import common.utils.DisplayUtils
import java.text.SimpleDateFormat

class OtherImageTimeoutBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit
) : BaseMessageViewHolder(parentView, R.id.layoutOtherImageTimeout, notifyDataSetChanged) {

    private val timeoutImageView: ImageView = parentView.findViewById(R.id.imageViewMessageOtherTimeout)
    private val receivedAtView: TextView = parentView.findViewById(R.id.textViewOtherImageTimeoutReceivedAt)
    private val descriptionView: TextView = parentView.findViewById(R.id.textViewTimeoutImageDescription)
    private val gifMarkView: TextView = parentView.findViewById(R.id.textViewOtherImageTimeoutGifMark)
    private val reportView: ImageView = parentView.findViewById(R.id.imageViewReportOtherImageTimeout)

    override fun bindContent(message: Message) {
        bindTimeoutMessage(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.OTHER_IMAGE_TIME_OUT == messageType
    }

    fun bindTimeoutMessage(message: Message) {
        val attachment = message.attachment!!

        val width = DisplayUtils.dpToPx(180f)
        // The same aspect scaling applies: a 600x300 attachment shown 540px wide gets a height of
        // 540 * 300 / 600 = 270px.
        val height = width * attachment.height / attachment.width

        // The timeout is in milliseconds and is turned into whole seconds for the description's
        // format argument. For example, 10500 becomes 10, and the fraction is dropped.
        descriptionView.text = String.format(
            AppHolder.getString(R.string.timeout_image_description),
            (message.timeout!! / 1000).toInt()
        )

        gifMarkView.visibility =
            when {
                attachment.isGif -> View.VISIBLE
                else -> View.GONE
            }

        timeoutImageView.layoutParams.width = width.toInt()
        timeoutImageView.layoutParams.height = height.toInt()

        Glide.with(container.context).clear(timeoutImageView)
        // The preview is decoded as a bitmap and blurred with radius 25 after downsampling by 5,
        // so the balloon never shows the sharp image.
        Glide.with(container.context).asBitmap().load(attachment.url)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 5)))
            .into(timeoutImageView)

        // The pattern gives an AM/PM marker followed by 12-hour time, such as "PM 03:07", and
        // requires createdAt to be non-null.
        val sdf = SimpleDateFormat("a hh:mm")
        receivedAtView.text = sdf.format(message.createdAt!!)

        timeoutImageView.setOnClickListener {
            // A timeout image can be opened only once
            if (message.viewedAt == 0L) {
                // Both extras are read from the message at tap time, and the timeout must be
                // non-null or the !! throws.
                val photoViewIntent =
                    Intent(container.context, PhotoViewActivity::class.java)
                        .apply {
                            this.putExtra(
                                "key.photo.path",
                                message.attachment!!.url
                            )
                            this.putExtra(
                                "key.photo.timeout",
                                message.timeout!!
                            )
                        }

                container.context.startActivity(photoViewIntent)
                // The stamp is written after the viewer starts. From then on, any later tap on
                // this message takes the toast branch.
                message.viewedAt = System.currentTimeMillis()

            } else {
                Toast.makeText(
                    container.context,
                    R.string.timeout_image_already_viewed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        reportView.setOnClickListener {
            // The target comes from Preferences rather than from the message, so the report names
            // whichever other-user id is stored there.
            val reportDialog = ReportDialog()
                .apply { targetId = Preferences.getOtherUserId() }
            (container.context as AppCompatActivity).supportFragmentManager.beginTransaction()
                .add(reportDialog, "reportDialog")
                .commit()
        }
    }

}
