/*
 * Handles a loaded customer. A non-null JSON replaces Onboarding.customerJson and reaches
 * onCustomerSaved. Otherwise onError receives the exception, possibly null, and nothing is logged.
 * Assign listener before invoke.
 */
package com.lornedor.onboarding

import com.lornedor.onboarding.controllers.WorkflowListener
import org.json.JSONObject

internal class CustomerLoadCallback() : (JSONObject?, Exception?) -> Unit {

    lateinit var listener: WorkflowListener

    override fun invoke(customerJson: JSONObject?, e: Exception?) {
        this.onCustomerLoaded(customerJson, e)
    }

    fun onCustomerLoaded(customerJson: JSONObject?, e: Exception?) {
        if (customerJson != null) {
            Onboarding.customerJson = customerJson
            listener.onCustomerSaved(customerJson)
        } else {
            listener.onError(e)
        }
    }
}
