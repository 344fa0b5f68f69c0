/*
 * Base for API services whose calls report through ConfirmableCallback. createCallback stores the
 * given LiveData on the service before wrapping the service in a new callback. Each call replaces
 * the stored LiveData, so all of the service's callbacks post to the latest one.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback

abstract class ConfirmableService(
    params: List<*>?,
    confirmableActionManager: ConfirmableActionManager
) : APIService(params) {

    val actionManager: ConfirmableActionManager = confirmableActionManager

    @Suppress("UNCHECKED_CAST")
    fun <T> createCallback(mutableLiveData: MutableLiveData<*>): Callback<T> {
        this.mutableLiveData = mutableLiveData as MutableLiveData<Any?>
        return ConfirmableCallback(this) as Callback<T>
    }

    lateinit var mutableLiveData: MutableLiveData<Any?>

}
