package com.lornedor.foundation.common.listeners

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A [MediatorLiveData] that combines three [LiveData] sources.
 *
 * The output is emitted only when all three sources have a non-null value.
 * From then on, any update from any source triggers a new emission with the combined values.
 */
class TripleMediatorLiveData<A, B, C>(
    firstLiveData: LiveData<A>,
    secondLiveData: LiveData<B>,
    thirdLiveData: LiveData<C>
) : MediatorLiveData<Triple<A, B, C>>() {

    /**
     * Holds the latest value from each source by index. A null entry blocks emission.
     */
    private var values = arrayOfNulls<Any?>(3)

    init {
        observe(firstLiveData, 0)
        observe(secondLiveData, 1)
        observe(thirdLiveData, 2)
    }

    private fun <T> observe(source: LiveData<T>, index: Int) {
        addSource(source) {
            values[index] = it
            emitIfComplete()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun emitIfComplete() {
        if (values.all { it != null }) {
            value = Triple(
                values[0] as A,
                values[1] as B,
                values[2] as C
            )
        }
    }

    /**
     * Clears the cached values so the next emission waits for all three sources to emit again.
     */
    fun reset() {
        values = arrayOfNulls<Any?>(3)
    }
}
