package com.lornedor.banking.core.common.eventprovider

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class FlowEventProvider<E> {
    /**
     * Collectors that subscribe late still receive up to the last 10 events emitted before they
     * joined.
     */
    private val mutableFlow = MutableSharedFlow<E>(replay = 10)
    val sharedFlow: SharedFlow<E> = mutableFlow

    fun tryEmitEvent(event: E) = mutableFlow.tryEmit(event)
}
