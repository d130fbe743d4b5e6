/*
 * Shows the device's media grouped into albums and passes a selection made on the next screen back
 * to its caller. Once the permission request's callback runs, onCreate loads every item through
 * MessageAttachmentRepository.loadAll. It builds an "ALL" album followed by one album per bucket,
 * hides the progress bar and attaches an AlbumAdapter. Tapping an album starts MediaListActivity
 * for a result under REQUEST_CODE. When that returns RESULT_OK, onActivityResult forwards its
 * Intent as this activity's result and finishes.
 */
package kr.pelvara.common.photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import kr.pelvara.common.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.Album
import media.MessageAttachmentRepository
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import common.utils.DisplayUtils
import common.utils.PermissionChecker
import app.gender.GridSpacingItemDecoration
import kotlinx.coroutines.launch

class MediaPickActivity : BaseActivity() {

    companion object {
        /**
         * Exposes the private SELECTED_MEDIA_KEY constant; nothing in this class reads or writes
         * an extra under it.
         */
        fun getMediaKey(): String = SELECTED_MEDIA_KEY

        private const val SELECTED_MEDIA_KEY = "key.selected.media"
        /**
         * The same code is used both to start MediaListActivity and to match its reply in
         * onActivityResult.
         */
        private const val REQUEST_CODE = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK reply to REQUEST_CODE closes this screen; a cancelled or other result
        // leaves the album list open, so the user can pick another album.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE -> {
                    // The Intent is handed on as received, so any extras MediaListActivity put
                    // into it reach this activity's caller.
                    setResult(Activity.RESULT_OK, data)
                    finish()
                    return
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_pick)
        setTitle(R.string.title_media_pick)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@MediaPickActivity)
            // The spacing is given as 1 dp, converted to pixels for the screen density.
            addItemDecoration(GridSpacingItemDecoration(0, DisplayUtils.dpToPx(1f).toInt()))
        }

        // Albums are built only inside the request callback, so the progress bar stays visible
        // until that callback runs.
        PermissionChecker(
            this, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Manifest.permission.READ_EXTERNAL_STORAGE
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, Manifest.permission.READ_EXTERNAL_STORAGE
        ).request {
            lifecycleScope.launch {
                withContext(Dispatchers.Main) { MessageAttachmentRepository.loadAll() }.let {
                    // An album of every item first, then one album per bucket
                    mutableListOf<Album>().apply {
                        // Without this guard it[0] would throw on an empty result; with no items
                        // there is no ALL album and the list stays empty.
                        if (it.isNotEmpty()) {
                            add(0, Album("ALL", getString(R.string.view_all), it[0].uri, it))
                        }

                        // groupBy keeps buckets in order of first appearance, and each group's
                        // first item supplies the key, name and cover uri. For example, items in
                        // buckets A, B, A give albums ALL(3), A(2), B(1). The !! requires that
                        // first item to have a non-null bucket and bucketName.
                        it.groupBy { e ->
                            e.bucket
                        }.forEach { group ->
                            add(Album(group.value[0].bucket!!, group.value[0].bucketName!!, group.value[0].uri, group.value))
                        }
                    }
                }.let { albums ->
                    findViewById<ContentLoadingProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_view).adapter = AlbumAdapter(albums)
                }
            }
        }
    }

    /**
     * Declared inner so it can call the activity's startActivityForResult and reach REQUEST_CODE.
     */
    inner class AlbumAdapter(private val albums: MutableList<Album>) :
        RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

        /**
         * The album's name and key travel as extras, and the reply arrives in onActivityResult
         * above.
         */
        private fun openMediaList(activity: MediaPickActivity, album: Album, view: View) {
            startActivityForResult(Intent(activity, MediaListActivity::class.java).apply {
                putExtra(MediaListActivity.EXTRA_NAME, album.name)
                putExtra(MediaListActivity.EXTRA_KEY, album.key)
            }, REQUEST_CODE)
        }

        inner class AlbumViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_album, parent, false)
        )

        override fun getItemCount(): Int = albums.size
        /**
         * Each bind replaces the click listener, so a recycled row always opens the album now
         * shown in it.
         */
        override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
            (holder.itemView to albums[position]).let {
                Glide.with(it.first.context)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(it.second.uri)
                    .centerCrop()
                    .into(it.first.findViewById<ImageView>(R.id.image_thumbnail))
                it.first.findViewById<TextView>(R.id.text_album_name).text = it.second.name
                // The count is the size of the album's item list, so the ALL album shows the
                // number of every loaded item.
                it.first.findViewById<TextView>(R.id.text_media_count).text = it.second.items.size.toString()
                it.first.setOnClickListener { v -> openMediaList(this@MediaPickActivity, it.second, v) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder = AlbumViewHolder(parent)
    }
}
