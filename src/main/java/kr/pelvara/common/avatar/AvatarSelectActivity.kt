/*
 * Shows the server's avatars in a grid and sets the tapped one as the user's avatar. The list
 * loads once in onCreate, and the adapter is attached only when the body arrives. Each cell's
 * click calls select, which sends the avatar id and finishes the activity only when the response
 * has a body. Both requests run in lifecycleScope through launchWithProgress.
 */
package kr.pelvara.common.avatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import kr.pelvara.common.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import common.utils.ApiClient
import common.utils.launchWithProgress

/**
 * Lists the avatars the server offers; tapping one makes it this user's avatar and closes the
 * screen.
 */
class AvatarSelectActivity : BaseActivity() {

    companion object {
        /**
         * Cells per row of the grid.
         */
        private const val SPAN_COUNT = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar_select)
        setTitle(R.string.setting_avatar)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, SPAN_COUNT)

        lifecycleScope.launchWithProgress(this) {
            // A null body leaves the grid empty.
            ApiClient.api.getAvatars().body()?.let {
                findViewById<RecyclerView>(R.id.recycler_view).adapter = AvatarAdapter(it)
            }
        }
    }

    private fun select(avatar: AvatarDto) {
        lifecycleScope.launchWithProgress(this) {
            // The screen stays open when the update gives no body, so another can be picked.
            if (ApiClient.api.updateAvatar(avatar.avatarId).body() != null) {
                finish()
            }
        }
    }

    /**
     * Inner, so that each cell's click can reach the activity's select.
     */
    inner class AvatarAdapter(private val avatars: List<AvatarDto>) :
        RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

        inner class AvatarViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false)
        )

        override fun getItemCount(): Int = avatars.size

        override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
            val avatar = avatars[position]
            val image = holder.itemView.findViewById<ImageView>(R.id.image_avatar)
            // DiskCacheStrategy.ALL keeps both the fetched and the resized image on disk, so a
            // cell that scrolls back in loads without a new download.
            Glide.with(image).load(avatar.avatarLink).diskCacheStrategy(DiskCacheStrategy.ALL).into(image)
            // Each bind sets a new listener that holds this row's avatar, so reused views pick the
            // right avatar.
            holder.itemView.setOnClickListener { select(avatar) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder = AvatarViewHolder(parent)
    }
}
