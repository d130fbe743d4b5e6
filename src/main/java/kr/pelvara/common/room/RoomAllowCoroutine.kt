package kr.pelvara.common.room

import bus.EventBus
import event.RoomRefreshEvent
import retrofit2.Response
import common.utils.ApiClient

internal class RoomAllowCoroutine(
    private val activity: RoomActivity
) {
    suspend operator fun invoke() {
        val response: Response<Unit> =
            ApiClient.api.allowRoom(activity.roomInfo.roomId)
        // A non-null body counts as success; otherwise allow is unchanged and nothing is posted.
        if (response.body() != null) {
            // Set before the refresh so the input state reflects it.
            activity.roomInfo.allow = true
            EventBus.instance.post(RoomRefreshEvent())
            activity.refreshInputState()
        }
    }
}
