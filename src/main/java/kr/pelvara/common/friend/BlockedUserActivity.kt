/*
 * Screen that lists the users the current account has blocked and lets each one be unblocked.
 * onCreate sets up the list, then refresh fetches the blocked users under a progress indicator and
 * installs a new adapter. Tapping a row opens a confirmation dialog. Confirming calls the unblock
 * endpoint, and a non-null response body runs refresh again, so the list is rebuilt from the
 * server rather than edited in place.
 */
package kr.pelvara.common.friend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.chatting.presenter.ColorRes
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.MessageIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import com.bumptech.glide.Glide
import common.utils.ApiClient
import common.utils.getCountryName
import common.utils.launchWithProgress
import de.hdodenhof.circleimageview.CircleImageView
import dialog.ConfirmDialog
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColor
import com.bumptech.glide.load.engine.DiskCacheStrategy

class BlockedUserActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityBlockedUser)
        setTitle(StringIds.blockedUsers)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        refresh()
    }

    private fun refresh() {
        lifecycleScope.launchWithProgress(this) {
            val response = ApiClient.api.getBlockedUsers()
            val dataList = response.body()
            // A null body leaves whatever adapter is already set. On the first load the list
            // simply stays empty.
            if (dataList != null) {
                findViewById<RecyclerView>(ViewIds.recyclerView).adapter = BlockedUserAdapter(dataList)
            }
        }
    }

    /**
     * Declared inner so each row can reach the activity for colors, Glide and refresh.
     */
    inner class BlockedUserAdapter(private val dataList: List<OtherUserDto>) :
        RecyclerView.Adapter<BlockedUserAdapter.BlockedUserViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserViewHolder {
            return BlockedUserViewHolder(parent)
        }

        override fun onBindViewHolder(holder: BlockedUserViewHolder, position: Int) {
            val dto = dataList[position]
            holder.itemView.apply {
                val activity = this@BlockedUserActivity
                findViewById<TextView>(ViewIds.nickname).text = dto.nickname
                findViewById<TextView>(ViewIds.country).text = getCountryName(dto.countryCode)
                val avatar = findViewById<CircleImageView>(ViewIds.avatar)
                // Cancelling the previous Glide request first keeps a recycled row from later
                // showing an earlier user's avatar when that old load finishes.
                Glide.with(activity).clear(avatar)
                // Any gender value other than Gender.FEMALE gets the male border and background
                // colors.
                avatar.setBorderColor(activity.getColor(
                    if (Gender.FEMALE == dto.gender) ColorRes.femaleBorder else ColorRes.maleBorder))
                avatar.setCircleBackgroundColor(activity.getColor(
                    if (Gender.FEMALE == dto.gender) ColorRes.femaleBackground else ColorRes.maleBackground))
                Glide.with(avatar).load(dto.avatarLink).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar)
                avatar.setOnClickListener(null)
                // The row listener is replaced on every bind, so it always captures the dto for
                // the current position.
                setOnClickListener {
                    ConfirmDialog(activity, MessageIds.unblockConfirm, dto.nickname, {
                        // Only the confirm button triggers the unblock, and any other view passed
                        // to the callback does nothing here.
                        if (it.id == ViewIds.buttonConfirm) {
                            activity.lifecycleScope.launchWithProgress(activity) {
                                val response = ApiClient.api.deleteBlockedUser(dto.ranchatUserId)
                                if (response.body() != null) {
                                    activity.refresh()
                                }
                            }
                        }
                    }).show(activity)
                }
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * The row is inflated without attaching it to the parent, because RecyclerView attaches it
         * itself.
         */
        inner class BlockedUserViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutIds.itemBlockedUser, parent, false))
    }
}
