/*
 * Forwards a loaded stage configuration to listener.onStageConfigLoaded. For a null configuration,
 * an accompanying exception is only logged and the listener is not called. With no exception,
 * nothing happens at all.
 */
package com.lornedor.onboarding

import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.onboarding.controllers.WorkflowListener
import com.lornedor.onboarding.data.model.OnboardingStageConfig

internal class StageConfigCallback() : (OnboardingStageConfig?, Exception?) -> Unit {

    lateinit var listener: WorkflowListener

    override fun invoke(stageConfig: OnboardingStageConfig?, e: Exception?) {
        this.onStageConfig(stageConfig, e)
    }

    fun onStageConfig(stageConfig: OnboardingStageConfig?, e: Exception?) {
        if (stageConfig != null) {
            listener.onStageConfigLoaded(stageConfig)
        } else {
            if (e != null) {
                SBSLogger.logException("Onboarding", "getStageConfig", e)
            }
        }
    }
}
