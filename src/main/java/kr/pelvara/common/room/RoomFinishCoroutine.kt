package kr.pelvara.common.room

import bus.EventBus
import event.RoomRefreshEvent
import retrofit2.Response
import common.utils.ApiClient

internal class RoomFinishCoroutine(
    private val activity: RoomActivity
) {
    suspend operator fun invoke() {
        val response: Response<Unit> =
            ApiClient.api.deleteRoom(activity.roomInfo.roomId)
        // Only a non-null body posts the event and finishes; otherwise the activity stays open.
        if (response.body() != null) {
            EventBus.instance.post(RoomRefreshEvent())
            activity.finish()
        }
    }
}
