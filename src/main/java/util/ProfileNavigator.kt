/*
 * Shows another user's profile in a dialog, using the newest match with them in the matching
 * history. openProfile fetches the histories in the activity's lifecycle scope and hands the first
 * entry for that user to showProfile. showProfile builds a gender-coloured round avatar and shows
 * it with the nickname and the match date. When there is no answer body or no entry, nothing is
 * shown.
 */
package util

import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import common.utils.ApiClient
import common.utils.DisplayUtils
import common.utils.dateText
import common.utils.launchWithProgress
import de.hdodenhof.circleimageview.CircleImageView
import kr.pelvara.common.Gender
import kr.pelvara.common.R
import kr.pelvara.common.matching.MatchingHistoryDto

/**
 * Shows another user's profile from what the app already knows of them: their matching history
 * entry.
 */
object ProfileNavigator {

    /**
     * This is in dp; it is converted to pixels for the width, the height and the top margin.
     */
    private const val AVATAR_SIZE_DP = 96

    fun openProfile(activity: AppCompatActivity, userId: Long) {
        activity.lifecycleScope.launchWithProgress(activity) {
            // The most recent match with that user, if the history still holds one
            val user = ApiClient.api.getMatchingHistories().body()?.firstOrNull { it.userId == userId }
                ?: return@launchWithProgress
            showProfile(activity, user)
        }
    }

    private fun showProfile(activity: AppCompatActivity, user: MatchingHistoryDto) {
        val size = DisplayUtils.dpToPx(AVATAR_SIZE_DP)
        // Gender shows in the avatar's colours, as in the history list
        val avatar = CircleImageView(activity).apply {
            // CENTER_HORIZONTAL and topMargin take effect only because the avatar's parent is the
            // FrameLayout below. The margin is a quarter of the avatar size, which is 24dp for
            // 96dp.
            layoutParams = FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL).apply { topMargin = size / 4 }
            borderWidth = DisplayUtils.dpToPx(2)
            // Every gender other than MALE gets the female colours.
            borderColor = activity.getColor(if (user.gender == Gender.MALE) R.color.maleBorder else R.color.femaleBorder)
            circleBackgroundColor =
                activity.getColor(if (user.gender == Gender.MALE) R.color.maleBackground else R.color.femaleBackground)
        }
        // Glide loads the image asynchronously, so the avatar may appear empty at first and fill
        // in once the dialog is already showing. DiskCacheStrategy.ALL keeps both the source and
        // the transformed image on disk.
        Glide.with(activity).load(user.avatarLink).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar)
        val frame = FrameLayout(activity).apply { addView(avatar) }
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder(activity)
            .setTitle(user.nickname)
            .setMessage(dateText(user.createdAt))
            .setView(frame)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
