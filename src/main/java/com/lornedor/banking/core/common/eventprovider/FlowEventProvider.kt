/*
 * Broadcasts events of any type through a shared flow that replays the last ten events to each new
 * collector.
 */
package com.lornedor.banking.core.common.eventprovider

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class FlowEventProvider {
    private val mutableFlow = MutableSharedFlow<Any>(replay = 10)
    val sharedFlow: SharedFlow<Any> = mutableFlow

    /**
     * Returns false instead of suspending when a slow collector leaves the buffer full.
     */
    fun tryEmitEvent(event: Any) = mutableFlow.tryEmit(event)
}
