/*
 * Makes the room screen's banner ad view visible as soon as the ad reports that it has loaded.
 */
package kr.pelvara.common.room

import android.view.View
import app.chatting.presenter.ViewIds
import kr.pelvara.common.ad.banner.AdView

internal class AdLoadedListener(
    private val activity: RoomActivity
) : AdView.AdLoadListener {
    override fun onAdLoaded() {
        activity.findViewById<AdView>(ViewIds.adView).visibility =
            View.VISIBLE
    }
}
