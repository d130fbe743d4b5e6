package kr.pelvara.common.room

import app.event.ChatEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Drops events for other rooms, comparing with the activity's current room id on every event.
 */
internal class FilterCollector(
    private val downstream: FlowCollector<ChatEvent>,
    private val activity: RoomActivity
) : FlowCollector<ChatEvent> {
    override suspend fun emit(value: ChatEvent) {
        // Only events of the room shown here are passed on
        if (value.roomId() == activity.roomInfo.roomId) {
            downstream.emit(value)
        }
    }
}
