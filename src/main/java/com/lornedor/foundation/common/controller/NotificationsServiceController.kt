package com.lornedor.foundation.common.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * The LiveData holds kotlin.Result, not common.data.Result, which this file does not import.
 */
interface NotificationsServiceController {
    /**
     * Sets the state of the service.
     * @param sent the new state.
     */
    fun setEnabled(sent: Boolean)

    /**
     * Return if the service is active or not.
     * @return Boolean
     */
    fun isEnabled(): Boolean

    /**
     * Clear the liveData.
     */
    fun clear()

    /**
     * Starts to observe the liveData
     * @param owner The lifecycleowner
     * @param liveData the liveData to observer
     */
    fun observe(owner: LifecycleOwner, liveData: MutableLiveData<Boolean>)
}
