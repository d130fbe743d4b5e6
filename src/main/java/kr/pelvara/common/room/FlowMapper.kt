/*
 * Wraps a chat event flow in FilterFlow, so that only this room's events reach collectors.
 */
package kr.pelvara.common.room

import app.event.ChatEvent
import kotlinx.coroutines.flow.Flow

internal class FlowMapper(
    private val activity: RoomActivity
) {
    fun wrapFlow(flow: Flow<ChatEvent>): Flow<ChatEvent> {
        return FilterFlow(flow, activity)
    }
}
