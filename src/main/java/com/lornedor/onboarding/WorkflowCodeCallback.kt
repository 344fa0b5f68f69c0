/*
 * A non-null workflow is stored in the shared Onboarding state, followed by a call to
 * onWorkflowFinished. A null one is logged and its exception, possibly null, goes to onError. Both
 * onboarding and listener are lateinit and must be assigned before invoke, or an
 * UninitializedPropertyAccessException is thrown.
 */
package com.lornedor.onboarding

import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.onboarding.controllers.WorkflowListener
import com.lornedor.onboarding.data.model.OnboardingWorkflow

internal class WorkflowCodeCallback() : (OnboardingWorkflow?, Exception?) -> Unit {

    lateinit var onboarding: Onboarding

    lateinit var listener: WorkflowListener

    override fun invoke(workflow: OnboardingWorkflow?, e: Exception?) {
        this.onWorkflowCode(workflow, e)
    }

    fun onWorkflowCode(workflow: OnboardingWorkflow?, e: Exception?) {
        if (workflow == null) {
            SBSLogger.error("WORKFLOW", "WORKFLOW_ISSUE")
            listener.onError(e)
        } else {
            onboarding.workflow = workflow
            listener.onWorkflowFinished()
        }
    }
}
