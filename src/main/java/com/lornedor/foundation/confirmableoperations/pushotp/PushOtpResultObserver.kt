/*
 * Feeds each Resource to PushOTPController.processPushOtpResult, with a non-null pushId as the
 * key-exists flag. owner and controller are lateinit and must be set before the first result.
 */
package com.lornedor.foundation.confirmableoperations.pushotp

import androidx.lifecycle.LifecycleOwner
import com.lornedor.foundation.data.network.entity.Resource

internal class PushOtpResultObserver: (Resource<Any?>) -> Unit {

    var pushId: String? = null
    lateinit var owner: LifecycleOwner
    lateinit var controller: PushOTPController

    fun onResult(it: Resource<Any?>) {
        controller.processPushOtpResult(
            it,
            owner,
            pushId != null
        )
    }

    override fun invoke(resource: Resource<Any?>) {
        onResult(resource)
    }

}
