/*
 * Adapts a (JSONObject?, Exception?) callback for customer creation. A non-null customer is stored
 * in Onboarding.customerJson before listener.onCustomerSaved is called. A null one is logged and
 * handed to onError with the exception, which may itself be null. Assign listener before invoke.
 */
package com.lornedor.onboarding

import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.onboarding.controllers.WorkflowListener
import org.json.JSONObject

internal class CreateCustomerCallback() : (JSONObject?, Exception?) -> Unit {

    lateinit var listener: WorkflowListener

    override fun invoke(customerJson: JSONObject?, e: Exception?) {
        this.onCustomerCreated(customerJson, e)
    }

    fun onCustomerCreated(customerJson: JSONObject?, e: Exception?) {
        if (customerJson != null) {
            Onboarding.customerJson = customerJson
            listener.onCustomerSaved(customerJson)
        } else {
            SBSLogger.error("CREATE_CUSTOMER", "WORKFLOW_ISSUE")
            listener.onError(e)
        }
    }
}
