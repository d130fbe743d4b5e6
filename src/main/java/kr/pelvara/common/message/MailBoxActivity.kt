/*
 * Shows the user's received messages in a pull-to-refresh list fetched from the API. From the list
 * the user can block a sender, delete a message, reply through a send-mail dialog, or open the
 * bulk-message screen. onCreate wires the list and the refresh gesture, then does the first load.
 * loadMessages and the delete handler each replace the adapter with a new one built from the
 * server's list instead of updating rows in place. Every network call runs through
 * launchWithProgress on the activity's lifecycle scope.
 */
package kr.pelvara.common.message

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.BaseActivity
import app.chatting.presenter.ColorRes
import app.chatting.presenter.LayoutIds
import app.MenuIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import bus.EventBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.hdodenhof.circleimageview.CircleImageView
import friend.dialog.SendMailDialog
import event.RefreshEvent
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColor
import common.utils.ApiClient
import common.utils.dateText
import common.utils.launchWithProgress

class MailBoxActivity : BaseActivity() {

    /**
     * Replaced wholesale on each successful load or delete, and null until the first load returns
     * a body.
     */
    private var adapter: MessageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.mailBox)
        setTitle(StringIds.mailBox)

        findViewById<RecyclerView>(ViewIds.messageList).layoutManager = LinearLayoutManager(this)
        // A pull gesture reruns the full fetch, and loadMessages clears the spinner once a
        // response arrives.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener { loadMessages() }
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setColorSchemeResources(ColorRes.refreshColor)

        loadMessages()
        // Posted right after the load is launched, without waiting for its result.
        EventBus.instance.post(RefreshEvent())

        findViewById<FloatingActionButton>(ViewIds.writeButton).setOnClickListener {
            startActivity(Intent(this, BulkMessageActivity::class.java))
        }
    }

    private fun loadMessages() {
        lifecycleScope.launchWithProgress(this) {
            val data = ApiClient.api.getMessages().body()
            // The spinner stops before the null check, so a response without a body still ends the
            // refresh animation.
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
            // With no body, the previous adapter and empty-text state stay as they were.
            data ?: return@launchWithProgress
            adapter = MessageAdapter(data)
            findViewById<RecyclerView>(ViewIds.messageList).adapter = adapter
            // The empty-state label appears only for an empty list: 0 items gives VISIBLE and 3
            // gives GONE.
            findViewById<TextView>(ViewIds.emptyText).visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * An inner class, so its handlers can reach the activity's scope, views and adapter field. Its
     * list is fixed when the adapter is built.
     */
    inner class MessageAdapter(private val messages: List<MessageDto>) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MessageViewHolder(parent)

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val message = messages[position]

            // Each bind sets every text, colour, image and listener again, because a recycled
            // holder still carries the previous row's state.
            holder.itemView.findViewById<TextView>(ViewIds.dateText).text = dateText(message.createdAt)
            holder.itemView.findViewById<TextView>(ViewIds.nicknameText).text = message.nickname
            holder.itemView.findViewById<TextView>(ViewIds.contentText).text = message.content
            holder.itemView.findViewById<ImageView>(ViewIds.moreButton).setOnClickListener {
                val popup = PopupMenu(holder.itemView.context, holder.itemView.findViewById<ImageView>(ViewIds.moreButton))
                popup.inflate(MenuIds.menuMessage)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Both actions run only from the positive button of a confirmation dialog,
                        // and Cancel just closes it.
                        ViewIds.blockItem -> AlertDialog.Builder(this@MailBoxActivity).setMessage(StringIds.blockConfirm).setPositiveButton(StringIds.block) { dialog, index -> blockUser(message, dialog, index) }.setNegativeButton(StringIds.cancel, null).show()
                        ViewIds.deleteItem -> AlertDialog.Builder(this@MailBoxActivity).setMessage(StringIds.deleteConfirm).setPositiveButton(StringIds.delete) { dialog, index -> deleteMessage(message, dialog, index) }.setNegativeButton(StringIds.cancel, null).show()
                    }
                    // Every menu click is reported as handled, including ids outside the two
                    // cases.
                    true
                }
                popup.show()
            }

            // Cancels any pending Glide load into this recycled view, so an earlier row's avatar
            // cannot arrive after rebinding.
            Glide.with(this@MailBoxActivity).clear(holder.itemView.findViewById<CircleImageView>(ViewIds.avatarImage))
            // Any gender other than FEMALE gets the male border and background colours.
            holder.itemView.findViewById<CircleImageView>(ViewIds.avatarImage).borderColor = this@MailBoxActivity.getColor(if (Gender.FEMALE == message.gender) ColorRes.femaleBorderColor else ColorRes.maleBorderColor)
            holder.itemView.findViewById<CircleImageView>(ViewIds.avatarImage).circleBackgroundColor = this@MailBoxActivity.getColor(if (Gender.FEMALE == message.gender) ColorRes.femaleBackgroundColor else ColorRes.maleBackgroundColor)
            Glide.with(this@MailBoxActivity).load(message.avatarLink).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.itemView.findViewById<CircleImageView>(ViewIds.avatarImage))
            // Drops any avatar click listener, while a tap on the row itself opens the reply flow.
            holder.itemView.findViewById<CircleImageView>(ViewIds.avatarImage).setOnClickListener(null)
            holder.itemView.setOnClickListener { openSendMail(message, it) }
        }

        override fun getItemCount() = messages.size

        /**
         * Inflated without attaching, so the RecyclerView adds the view itself and the parent's
         * layout params still apply.
         */
        inner class MessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.itemMessage, parent, false))

        private fun blockUser(message: MessageDto, dialog: DialogInterface, which: Int) {
            lifecycleScope.launchWithProgress(this@MailBoxActivity) {
                // A null body stops silently; otherwise the whole list is fetched again rather
                // than edited locally.
                ApiClient.api.blockUser(message.userId).body() ?: return@launchWithProgress
                loadMessages()
            }
        }

        private fun deleteMessage(message: MessageDto, dialog: DialogInterface, which: Int) {
            lifecycleScope.launchWithProgress(this@MailBoxActivity) {
                // The delete response is the remaining list, which replaces the adapter directly
                // without a second fetch.
                val data = ApiClient.api.deleteMessage(message.messageId).body() ?: return@launchWithProgress
                adapter = MessageAdapter(data)
                findViewById<RecyclerView>(ViewIds.messageList).adapter = adapter
                findViewById<TextView>(ViewIds.emptyText).visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
            }
        }

        private fun openSendMail(message: MessageDto, view: View) {
            lifecycleScope.launchWithProgress(this@MailBoxActivity) {
                // The current user is fetched first, and if there is no body the dialog never
                // opens.
                val user = ApiClient.api.getRanchatUser().body() ?: return@launchWithProgress
                val sendMailDialog =
                    SendMailDialog().apply {
                        this.user = user
                        this.friendId = message.userId
                    }
                // Added through a fragment transaction under a fixed tag.
                supportFragmentManager.beginTransaction().add(sendMailDialog, "SendMailDialog").commit()
            }
        }
    }
}
