package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import okhttp3.ResponseBody
import retrofit2.Callback

internal abstract class ConfirmableService(
    params: List<*>?,
    confirmableActionManager: ConfirmableActionManager
) : APIService(params) {

    val actionManager: ConfirmableActionManager = confirmableActionManager

    /**
     * Must run before the callback fires, because the callback reads the lateinit mutableLiveData.
     */
    fun createCallback(mutableLiveData: MutableLiveData<Any?>): Callback<ResponseBody> {
        this.mutableLiveData = mutableLiveData
        return ConfirmableCallback(this)
    }

    /**
     * Reading this before createCallback throws UninitializedPropertyAccessException.
     */
    lateinit var mutableLiveData: MutableLiveData<Any?>

}
