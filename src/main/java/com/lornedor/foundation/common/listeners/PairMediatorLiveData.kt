/*
 * Emits a Pair each time either source changes, taking the other source's current value, which is
 * null until that source has emitted.
 */
package com.lornedor.foundation.common.listeners

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class PairMediatorLiveData<F, S>(
    firstLiveData: LiveData<F>,
    secondLiveData: LiveData<S>
) : MediatorLiveData<Pair<F?, S?>>() {
    init {
        this.addSource(firstLiveData) { value = Pair(it, secondLiveData.value) }
        this.addSource(secondLiveData) { value = Pair(firstLiveData.value, it) }
    }
}
