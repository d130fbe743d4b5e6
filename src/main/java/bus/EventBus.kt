package bus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance

/**
 * App-wide events: post from anywhere, subscribe from a coroutine (the subscription ends with it).
 */
class EventBus private constructor() {

    private val events = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    fun post(event: Any) {
        events.tryEmit(event)
    }

    suspend fun <T : Any> subscribe(type: Class<T>, onEvent: (T) -> Unit) {
        events.filterIsInstance(type.kotlin).collect { onEvent(it) }
    }

    companion object {
        @JvmStatic
        val instance = EventBus()
    }
}
