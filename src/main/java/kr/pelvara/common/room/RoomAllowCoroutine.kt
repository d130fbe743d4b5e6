package kr.pelvara.common.room

import app.bus.EventBus
import app.event.RoomEvent
import bf.u_2
import common.utils.ApiClient

internal class RoomAllowCoroutine(
    private val activity: RoomActivity
) {
    suspend operator fun invoke() {
        val baseResponse: u_2<Unit> =
            ApiClient.api().allowRoom(activity.dto.roomId)
        // A non-null a() counts as success; otherwise allow is unchanged and nothing is posted.
        if (baseResponse.a() != null) {
            // Set before the refresh so the input state reflects it.
            activity.dto.allow = true
            EventBus.getInstance().post(RoomEvent())
            activity.refreshInputState()
        }
    }
}
