package com.lornedor.foundation.common.listeners

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A [MediatorLiveData] that combines four [LiveData] sources.
 *
 * The output is emitted only when all four sources have a non-null value.
 * From then on, any update from any source triggers a new emission with the combined values.
 *
 */
class QuadrupleMediatorLiveData<A, B, C, D>(
    firstLiveData: LiveData<A>,
    secondLiveData: LiveData<B>,
    thirdLiveData: LiveData<C>,
    fourthLiveData: LiveData<D>
) : MediatorLiveData<Quadruple<A, B, C, D>>() {

    /**
     * Holds the latest value from each source by index. A null entry blocks emission, including
     * when a source emits null after having had a value.
     */
    private var values = arrayOfNulls<Any?>(4)

    init {
        observe(firstLiveData, 0)
        observe(secondLiveData, 1)
        observe(thirdLiveData, 2)
        observe(fourthLiveData, 3)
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
            value = Quadruple(
                values[0] as A,
                values[1] as B,
                values[2] as C,
                values[3] as D
            )
        }
    }

    /**
     * Clears the cached values so the next emission waits for all four sources to emit again. The
     * current value is kept and the sources stay attached.
     */
    fun reset() {
        values = arrayOfNulls<Any?>(4)
    }
}
