/*
 * Limits a chat event flow to the room this activity shows; each collect wraps the caller's
 * collector in a FilterCollector, which compares each event's room id with the activity's.
 */
package kr.pelvara.common.room

import app.event.ChatEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilterFlow(
    private val upstream: Flow<ChatEvent>,
    private val activity: RoomActivity
) : Flow<ChatEvent> {
    override suspend fun collect(collector: FlowCollector<ChatEvent>) {
        upstream.collect(FilterCollector(collector, activity))
    }
}
