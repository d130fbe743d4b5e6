/*
 * Handles a chat event by marking the room as allowed and refreshing the input state.
 */
package kr.pelvara.common.room

import app.event.ChatEvent

internal class AllowRoomCoroutine(
    private val activity: RoomActivity
) {
    suspend operator fun invoke(event: ChatEvent) {
        activity.roomInfo.allow = true
        activity.refreshInputState()
    }
}
