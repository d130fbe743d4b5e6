package kr.pelvara.common.room

import bus.EventBus
import event.RoomRefreshEvent
import retrofit2.Response
import common.utils.ApiClient

internal class RoomAllowCoroutine(
    private val activity: RoomActivity
) {
    suspend operator fun invoke() {
        val baseResponse: Response<Unit> =
            ApiClient.api.allowRoom(activity.dto.roomId)
        // A non-null a() counts as success; otherwise allow is unchanged and nothing is posted.
        if (baseResponse.body() != null) {
            // Set before the refresh so the input state reflects it.
            activity.dto.allow = true
            EventBus.instance.post(RoomRefreshEvent())
            activity.refreshInputState()
        }
    }
}
