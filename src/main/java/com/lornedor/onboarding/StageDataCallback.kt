/*
 * Passes the stage data, null included, straight to listener.onCustomerLoaded, so a failed load
 * reaches the listener only as null data.
 */
package com.lornedor.onboarding

import com.lornedor.onboarding.controllers.WorkflowListener
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData

internal class StageDataCallback() : (OnboardingAPICustomerData?, Exception?) -> Unit {

    lateinit var listener: WorkflowListener

    override fun invoke(stageData: OnboardingAPICustomerData?, e: Exception?) {
        this.onStageData(stageData, e)
    }

    fun onStageData(stageData: OnboardingAPICustomerData?, e: Exception?) {
        listener.onCustomerLoaded(stageData)
    }
}
