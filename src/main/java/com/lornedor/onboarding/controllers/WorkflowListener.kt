/*
 * Callback contract for onboarding workflow events: loaded custom fields, customer data and stage
 * config, a saved customer, completion, and errors that may carry a null exception.
 */
package com.lornedor.onboarding.controllers

import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import org.json.JSONObject

interface WorkflowListener {
    fun onError(exception: Exception?)
    fun onCustomFieldsLoaded(fields: List<Any?>?)
    fun onCustomerLoaded(attributes: OnboardingAPICustomerData?)
    fun onCustomerSaved(customer: JSONObject)
    fun onWorkflowFinished()
    fun onStageConfigLoaded(stageConfig: OnboardingStageConfig)
}
