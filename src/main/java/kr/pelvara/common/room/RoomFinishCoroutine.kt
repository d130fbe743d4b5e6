package kr.pelvara.common.room

import app.bus.EventBus
import app.event.RoomEvent
import bf.u_2
import common.utils.ApiClient

internal class RoomFinishCoroutine(
    private val activity: RoomActivity
) {
    suspend operator fun invoke() {
        val baseResponse: u_2<Unit> =
            ApiClient.api().deleteRoom(activity.dto.roomId)
        // Only a non-null a() posts the event and finishes; otherwise the activity stays open.
        if (baseResponse.a() != null) {
            EventBus.getInstance().post(RoomEvent())
            activity.finish()
        }
    }
}
