/*
 * Gson model of an onboarding workflow with its codes, product, process type, optional version,
 * state and a string-to-string stage_order map.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class OnboardingWorkflow(
    @SerializedName("workflow_code") val workflowCode: String,
    @SerializedName("workflow_label") val workflowLabel: String,
    @SerializedName("product") val product: String,
    @SerializedName("process_type") val processType: String,
    @SerializedName("version") val version: Number?,
    @SerializedName("stage_order") val stageOrder: HashMap<String, String>,
    @SerializedName("state") val state: String,
    @SerializedName("unique_workflow_code") val uniqueWorkflowCode: String? = null
) {
    /**
     * code and workflowId both return workflowCode and type returns processType, so they are
     * aliases with no state of their own.
     */
    val code: String get() = workflowCode
    val type: String get() = processType
    val workflowId: String get() = workflowCode

    /**
     * An empty companion lets extensions be declared on OnboardingWorkflow.Companion.
     */
    companion object
}
