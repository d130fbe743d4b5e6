/*
 * Shows the user's matching history and offers actions on each past match. onCreate loads the
 * histories once, builds the adapter and toggles the empty-state text. Tapping a row opens a
 * ConfirmDialog with two handled actions: opening the matched user's profile, or fetching a user
 * with getRanchatUser and opening SendMailDialog with that user and the match's userId. Nothing
 * reloads the list after an action, so it reflects only the first fetch.
 */
package kr.pelvara.common.matching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import kr.pelvara.common.R
import com.bumptech.glide.Glide
import app.gender.GridSpacingItemDecoration
import dialog.ConfirmDialog
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColor
import com.bumptech.glide.load.engine.DiskCacheStrategy
import friend.dialog.SendMailDialog
import dialog.DialogOptions
import common.utils.ApiClient
import util.ProfileNavigator
import common.utils.dateText
import common.utils.launchWithProgress

class MatchingHistoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.matching_history_activity)
        setTitle(R.string.askFriend)

        findViewById<RecyclerView>(R.id.matchingHistoryRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.matchingHistoryRecyclerView).addItemDecoration(GridSpacingItemDecoration(0, 0))

        // Fetches the list only once, in onCreate, and nothing else here triggers a reload.
        lifecycleScope.launchWithProgress(this) {
            ApiClient.api.getMatchingHistories().body()?.let {
                findViewById<RecyclerView>(R.id.matchingHistoryRecyclerView).adapter = MatchingHistoryAdapter(it)

                // The empty text is updated only when a body arrives, so with a null body neither
                // it nor the adapter changes.
                findViewById<TextView>(R.id.historyEmptyText).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    inner class MatchingHistoryAdapter(private val dataList: List<MatchingHistoryDto>) :
        RecyclerView.Adapter<MatchingHistoryAdapter.MatchingHistoryViewHolder>() {
        inner class MatchingHistoryViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.matching_history_item, parent, false)
            )

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: MatchingHistoryViewHolder, position: Int) {
            val data = dataList[position]
            val activity = this@MatchingHistoryActivity
            // Only MALE gets the male colours, and any other value gets the female colours; MALE
            // is also the DTO's constructor default.
            holder.itemView.findViewById<CircleImageView>(R.id.avatar).borderColor =
                activity.getColor(if (data.gender == Gender.MALE) R.color.maleBorder else R.color.femaleBorder)
            holder.itemView.findViewById<CircleImageView>(R.id.avatar).circleBackgroundColor =
                activity.getColor(if (data.gender == Gender.MALE) R.color.maleBackground else R.color.femaleBackground)
            // Calling into() on the same view replaces any earlier request for it, so a recycled
            // row loads only its own avatar.
            Glide.with(holder.itemView.findViewById<CircleImageView>(R.id.avatar))
                .load(data.avatarLink)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.itemView.findViewById<CircleImageView>(R.id.avatar))

            holder.itemView.findViewById<TextView>(R.id.nickname).text = data.nickname
            // dateText formats the match time, so createdAt is never shown as a raw Date.
            holder.itemView.findViewById<TextView>(R.id.createdAt).text = dateText(data.createdAt)

            // The lambda captures this row's data, so the dialog acts on the match bound at that
            // moment.
            holder.itemView.setOnClickListener {
                showMatchingDialog(data, activity, it)
            }
        }

        private fun showMatchingDialog(
            data: MatchingHistoryDto,
            activity: MatchingHistoryActivity,
            view: View
        ) {
            ConfirmDialog(
                activity,
                R.menu.matchTitle,
                data.nickname,
                {
                    // Only profileAction and friendAction are handled, and any other id does
                    // nothing.
                    when (it.id) {
                        R.id.profileAction -> {
                            // Opens the profile of the matched user, which is the row's userId,
                            // not the current user.
                            ProfileNavigator.openProfile(activity, data.userId)
                        }
                        R.id.friendAction -> {
                            activity.lifecycleScope.launchWithProgress(activity) {
                                // The fetch runs under launchWithProgress, and a null body means
                                // no dialog is shown.
                                ApiClient.api.getRanchatUser().body()?.run {
                                    SendMailDialog().apply {
                                        // this@run is the fetched response body, which is kept
                                        // apart from data.userId, and that id becomes friendId.
                                        user = this@run
                                        friendId = data.userId
                                    }
                                        .let {
                                            // The dialog is added as a fragment under the tag
                                            // "SendMailDialog" with an explicit transaction.
                                            activity.supportFragmentManager.beginTransaction()
                                                .add(it, "SendMailDialog").commit()
                                        }
                                }
                            }
                        }
                    }
                },
                options = DialogOptions()
            ).show(activity)
        }

        /**
         * The viewType is ignored because every row uses the same matching_history_item layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MatchingHistoryViewHolder(parent)
    }
}
