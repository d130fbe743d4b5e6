/*
 * Lists the users returned by getReportTargets and lets the user withdraw a report on one of them.
 * onCreate sets up the list and calls refresh(), which fetches the list off the main flow and
 * installs a new ReportedUserAdapter built from the response. Tapping a row opens a ConfirmDialog,
 * and its ok action calls cancelReport and then refresh() again, so the list reloads from the
 * server instead of being edited in place.
 */
package kr.pelvara.common.friend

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
import dialog.ConfirmDialog
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.getColor
import com.bumptech.glide.load.engine.DiskCacheStrategy
import common.utils.ApiClient
import common.utils.getCountryName
import common.utils.launchWithProgress

class ReportedUserActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reported_user_activity)
        setTitle(R.string.blacklist)

        findViewById<RecyclerView>(R.id.reportedRecyclerView).layoutManager = LinearLayoutManager(this)
        refresh()
    }

    private fun refresh() {
        lifecycleScope.launchWithProgress(this) {
            // A null body leaves the current adapter and its rows on screen, so a failed reload
            // shows stale data rather than an empty list.
            ApiClient.api.getReportTargets().body()?.let {
                // Each refresh replaces the whole adapter, so no notify calls are needed and the
                // old list is dropped.
                findViewById<RecyclerView>(R.id.reportedRecyclerView).adapter = ReportedUserAdapter(it)
            }
        }
    }

    /**
     * The list is fixed at construction, and rows change only when refresh() builds a new adapter.
     */
    inner class ReportedUserAdapter(private val dataList: List<OtherUserDto>) :
        RecyclerView.Adapter<ReportedUserAdapter.ReportedUserViewHolder>() {
        inner class ReportedUserViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.reported_user_item, parent, false)
            )

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: ReportedUserViewHolder, position: Int) {
            val activity = this@ReportedUserActivity
            val data = dataList[position]

            // item 내 뷰들에 정보를 동기화하고 클릭 리스너 연결
            holder.itemView.findViewById<TextView>(R.id.nickname).text = data.nickname
            // Shows the country name derived from the user's country code rather than the raw
            // code.
            holder.itemView.findViewById<TextView>(R.id.reportedRegion).text = getCountryName(data.countryCode)
            // Cancels any pending load on a recycled avatar view, so an image requested for an
            // earlier row cannot appear in this one.
            Glide.with(activity).clear(holder.itemView.findViewById<CircleImageView>(R.id.avatar))
            // Only FEMALE gets the female colours, and every other gender value falls back to the
            // male colours.
            holder.itemView.findViewById<CircleImageView>(R.id.avatar).borderColor =
                activity.getColor(if (Gender.FEMALE == data.gender) R.color.femaleBorder else R.color.maleBorder)
            holder.itemView.findViewById<CircleImageView>(R.id.avatar).circleBackgroundColor =
                activity.getColor(if (Gender.FEMALE == data.gender) R.color.femaleBackground else R.color.maleBackground)
            // Glide.with(view) ties the request to the view's lifecycle, and DiskCacheStrategy.ALL
            // caches both the source image and the cropped result.
            Glide.with(holder.itemView.findViewById<CircleImageView>(R.id.avatar))
                .load(data.avatarLink)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.itemView.findViewById<CircleImageView>(R.id.avatar))

            // Removes any click listener left on the avatar by an earlier bind, so only the row
            // listener below acts.
            holder.itemView.findViewById<CircleImageView>(R.id.avatar).setOnClickListener(null)
            holder.itemView.setOnClickListener {
                // The lambda captures this row's data, so the dialog always refers to the user
                // bound at that moment.
                showReportDialog(data, activity, it)
            }
        }

        /**
         * Titles the dialog with the nickname, and only the ok id triggers an action, so any other
         * id closes the dialog without a request.
         */
        private fun showReportDialog(data: OtherUserDto, activity: ReportedUserActivity, view: View) {
            ConfirmDialog(
                activity,
                R.menu.un_report,
                data.nickname,
                {
                    when (it.id) {
                        R.id.ok -> {
                            activity.lifecycleScope.launchWithProgress(activity) {
                                // The list reloads only when the cancel call returns a body, and a
                                // null body leaves the row in place.
                                ApiClient.api.cancelReport(data.ranchatUserId).body()?.run {
                                    activity.refresh()
                                }
                            }
                        }
                    }
                }
            ).show(activity)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ReportedUserViewHolder(parent)
    }
}
