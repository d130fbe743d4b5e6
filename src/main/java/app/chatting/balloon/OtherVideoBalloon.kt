/*
 * Shows a video message from the other user as a blurred thumbnail at 180dp width, with its height
 * scaled to the attachment's dimensions, next to the received time. Tapping the thumbnail starts
 * VideoViewActivity with the video URL, width and height, stored under key names that activity
 * supplies. The report icon opens a ReportDialog for the other-user id held in Preferences.
 */
package app.chatting.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import kr.pelvara.common.R
import core.Preferences
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.video.VideoViewActivity
import app.gender.ReportDialog
import common.utils.DisplayUtils
import java.text.SimpleDateFormat

class OtherVideoBalloon(
    parentView: View,
    notifyDataSetChanged: () -> Unit
) : BaseMessageViewHolder(parentView, R.id.layoutOtherVideo, notifyDataSetChanged) {

    private val thumbnailView: ImageView = parentView.findViewById(R.id.imageViewVideoMessageOther)
    private val receivedAtView: TextView = parentView.findViewById(R.id.textViewOtherVideoReceivedAt)
    private val reportView: ImageView = parentView.findViewById(R.id.imageViewReportOtherVideo)

    override fun bindContent(message: Message) {
        bindVideo(message)
    }

    override fun isViewType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.OTHER_VIDEO == messageType
    }

    fun bindVideo(message: Message) {
        // Video messages must carry an attachment, and a null one throws during bind.
        val attachment = message.attachment!!

        val width = DisplayUtils.dpToPx(180f)
        // For example, a 1280x720 attachment shown 540px wide gets a height of about 303px once
        // converted with toInt below.
        val height = width * attachment.height / attachment.width

        thumbnailView.layoutParams.width = width.toInt()
        thumbnailView.layoutParams.height = height.toInt()

        Glide.with(container.context).clear(thumbnailView)
        // The thumbnail URL is loaded, not the video URL, and it is blurred with radius 25 after
        // downsampling by 5.
        Glide.with(container.context).asBitmap().load(attachment.thumbnailUrl)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 5)))
            .into(thumbnailView)

        val sdf = SimpleDateFormat("a hh:mm")
        receivedAtView.text = sdf.format(message.createdAt!!)

        thumbnailView.setOnClickListener {
            // This is a local val, so after the first !! Kotlin treats atc as non-null for the
            // width and height reads.
            val atc = message.attachment
            val photoViewIntent =
                Intent(container.context, VideoViewActivity::class.java)
                    .apply {
                        // The key names come from VideoViewActivity itself, so the extras match
                        // what that activity reads.
                        this.putExtra(
                            VideoViewActivity.urlKeyName(),
                            atc!!.url
                        )
                        this.putExtra(
                            VideoViewActivity.widthKeyName(),
                            atc.width
                        )
                        this.putExtra(
                            VideoViewActivity.heightKeyName(),
                            atc.height
                        )
                    }

            container.context.startActivity(photoViewIntent)
        }

        reportView.setOnClickListener {
            // The target comes from Preferences rather than from the message, and the dialog is
            // added through the host's fragment manager, which requires an AppCompatActivity
            // context.
            val reportDialog = ReportDialog()
                .apply { targetId = Preferences.getOtherUserId() }
            (container.context as AppCompatActivity).supportFragmentManager.beginTransaction()
                .add(reportDialog, "reportDialog")
                .commit()

        }
    }
}
