/*
 * Wraps a room id, possibly null, and returns it through ChatEvent's roomId().
 */
package event

import app.event.ChatEvent

class RoomAllowEvent(private val roomId: Long?) : ChatEvent {
    override fun roomId(): Long? = roomId
}
