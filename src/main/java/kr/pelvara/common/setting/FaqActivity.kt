/*
 * Shows a list of FAQ entries fetched from the API, where each entry is a header that expands to
 * show its answer, and a button that opens a feedback dialog. onCreate sets up the list first,
 * then fetches the entries in a coroutine and attaches a FaqAdapter once they arrive. The adapter
 * keeps each entry's open or closed state in an array indexed by position, which outlives any one
 * view holder. Each bind copies that state into the holder, and each tap writes it back, so
 * recycled rows always show the state of the entry they now hold.
 */
package kr.pelvara.common.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.chatting.presenter.DrawableRes
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import app.gender.FeedbackDialog
import app.gender.GridSpacingItemDecoration
import common.utils.ApiClient
import common.utils.DisplayUtils
import common.utils.launchWithProgress

class FaqActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_faq)
        setTitle(StringIds.faq)
        // The layout manager and the 1dp spacing are set before the request, so the response
        // handler only has to attach an adapter.
        findViewById<RecyclerView>(ViewIds.recycler_view_faq).run {
            layoutManager = LinearLayoutManager(this@FaqActivity)
            addItemDecoration(
                GridSpacingItemDecoration(0, DisplayUtils.dpToPx(1))
            )
        }
        // If response.body() is null, the list never gets an adapter and stays empty.
        lifecycleScope.launchWithProgress(this) {
            val response = ApiClient.api.getFaqs()
            response.body()?.let {
                // The list from the response fixes the adapter's item count and the size of its
                // expanded-state array, because neither changes after this.
                findViewById<RecyclerView>(ViewIds.recycler_view_faq).adapter = FaqAdapter(it)
            }
        }
        findViewById<Button>(ViewIds.button_feedback).setOnClickListener {
            showFeedbackDialog()
        }
    }

    private fun showFeedbackDialog() {
        val dialog = FeedbackDialog()

        // The dialog is added by a fragment transaction under the tag "FeedbackDialog", and
        // commit() applies it asynchronously rather than at once.
        supportFragmentManager.beginTransaction().run {
            add(dialog, "FeedbackDialog")
            commit()
        }
    }

    inner class FaqAdapter(private val items: List<FaqDto>) :
        RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {

        // Each item's expanded state, by position
        private val expandedItems = BooleanArray(items.size)

        inner class FaqViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutIds.item_faq, parent, false)
        ) {
            /**
             * The state of the item bound now, taken from the adapter on every bind.
             */
            var expanded = false
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
            return FaqViewHolder(parent)
        }

        override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
            val faq = items[position]
            // The state is reset from the array on every bind because a recycled holder may still
            // carry another row's state. For example, if row 0 is expanded and its holder is
            // reused for row 10, expandedItems[10] is false, so the reused row shows collapsed.
            holder.expanded = expandedItems[position]

            holder.itemView.run {
                findViewById<TextView>(ViewIds.text_faq_title).text = faq.title
                // content is nullable in FaqDto, so an entry may have no answer text.
                findViewById<TextView>(ViewIds.text_faq_content).text = faq.content
                findViewById<TextView>(ViewIds.text_faq_content).visibility =
                    if (holder.expanded) View.VISIBLE else View.GONE
                findViewById<ImageView>(ViewIds.image_faq_toggle).setImageResource(
                    if (holder.expanded) DrawableRes.ic_faq_expanded else DrawableRes.ic_faq_collapsed
                )
                // Tapping the header toggles the answer
                findViewById<RelativeLayout>(ViewIds.layout_faq_header).setOnClickListener {
                    holder.expanded = !holder.expanded
                    // Writing back to the array keeps the state when the row scrolls away, and the
                    // two views below are updated directly instead of rebinding the row.
                    expandedItems[position] = holder.expanded
                    findViewById<TextView>(ViewIds.text_faq_content).visibility =
                        if (holder.expanded) View.VISIBLE else View.GONE
                    findViewById<ImageView>(ViewIds.image_faq_toggle).setImageResource(
                        if (holder.expanded) DrawableRes.ic_faq_expanded else DrawableRes.ic_faq_collapsed
                    )
                }
            }
        }
    }
}
