/*
 * Reads every stored media item off the main thread, keeps the album's items and shows them in a
 * three-column grid. The grid stays empty until the read finishes, and lifecycleScope drops the
 * work if the activity is destroyed first. A tap on a row ends the activity with that row's
 * result.
 */
package kr.pelvara.common.photo

import android.app.Activity
import android.content.Intent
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.MessageAttachmentRepository

/**
 * Shows the items of one album, "ALL" for every item. A tap returns that item's uri under
 * MediaPickActivity's media key.
 */
class MediaListActivity : BaseActivity() {

    companion object {
        const val EXTRA_NAME = "extra.album.name"
        const val EXTRA_KEY = "extra.album.key"

        private const val SPAN_COUNT = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_list)
        title = intent.getStringExtra(EXTRA_NAME)

        // Without the extra, key is null, so only items whose bucket equals null pass the filter.
        val key = intent.getStringExtra(EXTRA_KEY)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(this, SPAN_COUNT)

        lifecycleScope.launch {
            // The album holds the items whose bucket is its key; "ALL" holds them all.
            val items = withContext(Dispatchers.IO) { MessageAttachmentRepository.loadAll() }
                .filter { key == "ALL" || it.bucket == key }
            // The adapter is set once, after filtering; each new onCreate reads the repository
            // again.
            findViewById<RecyclerView>(R.id.recycler_view).adapter = MediaAdapter(items)
        }
    }

    inner class MediaAdapter(private val items: List<MessageAttachmentRepository.Item>) :
        RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

        inner class MediaViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
        )

        override fun getItemCount(): Int = items.size

        /**
         * Holders are reused, so each bind sets the click listener again to return the item at
         * this position.
         */
        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            val item = items[position]
            Glide.with(holder.itemView.context)
                .asBitmap()
                .transition(BitmapTransitionOptions.withCrossFade())
                .load(item.uri)
                .centerCrop()
                .into(holder.itemView.findViewById<ImageView>(R.id.image_thumbnail))
            holder.itemView.setOnClickListener {
                // The caller reads the uri under MediaPickActivity.getMediaKey(); leaving by back
                // keeps the default canceled result.
                setResult(Activity.RESULT_OK, Intent().putExtra(MediaPickActivity.getMediaKey(), item.uri))
                finish()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder = MediaViewHolder(parent)
    }
}
