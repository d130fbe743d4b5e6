package app.event

/**
 * An event that belongs to one chat room.
 */
interface ChatEvent {
    fun roomId(): Long?
}
