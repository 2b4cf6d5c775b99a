/*
 * Broadcasts signals with no replay, so only collectors that are active receive each trigger.
 */
package features.eventbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ProAccessEventBus {
    /**
     * One buffer slot lets tryEmit return without suspending.
     */
    private val _events = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = _events.asSharedFlow()

    fun trigger() {
        _events.tryEmit(Unit)
    }
}
