/*
 * Wraps a MutableSharedFlow so its holder can emit events while consumers see only a read-only
 * SharedFlow.
 */
package com.lornedor.foundation.lowcode.widget

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class FlowEventProvider<E> {
    /**
     * With no replay or buffer, emit suspends until current subscribers receive the event, and
     * events sent with no subscribers are lost.
     */
    private val mutableEvents = MutableSharedFlow<E>()
    val events = mutableEvents as SharedFlow<E>

    suspend fun emit(event: E) {
        mutableEvents.emit(event)
    }
}
