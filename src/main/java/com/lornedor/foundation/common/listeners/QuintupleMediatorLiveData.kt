package com.lornedor.foundation.common.listeners

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A [MediatorLiveData] that combines five [LiveData] sources.
 *
 * The output is emitted only when all five sources have a non-null value.
 * From then on, any update from any source triggers a new emission with the combined values.
 *
 */
class QuintupleMediatorLiveData<A, B, C, D, E>(
    firstLiveData: LiveData<A>,
    secondLiveData: LiveData<B>,
    thirdLiveData: LiveData<C>,
    fourthLiveData: LiveData<D>,
    fifthLiveData: LiveData<E>
) : MediatorLiveData<Quintuple<A, B, C, D, E>>() {

    /**
     * Holds the latest value from each source by index. A null entry blocks emission, including
     * when a source emits null after having had a value.
     */
    private var values = arrayOfNulls<Any?>(5)

    init {
        observe(firstLiveData, 0)
        observe(secondLiveData, 1)
        observe(thirdLiveData, 2)
        observe(fourthLiveData, 3)
        observe(fifthLiveData, 4)
    }

    private fun <T> observe(source: LiveData<T>, index: Int) {
        addSource(source) {
            values[index] = it
            emitIfComplete()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun emitIfComplete() {
        // The casts are unchecked. Each index is only written by the source registered with it in
        // init, so the types match.
        if (values.all { it != null }) {
            value = Quintuple(
                values[0] as A,
                values[1] as B,
                values[2] as C,
                values[3] as D,
                values[4] as E
            )
        }
    }
}
