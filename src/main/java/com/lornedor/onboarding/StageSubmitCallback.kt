/*
 * Stores a non-null submit response in Onboarding.customerJson and reports it through
 * onCustomerSaved. A null response goes to onError only when an exception came with it. Without
 * one, it is dropped silently.
 */
package com.lornedor.onboarding

import com.lornedor.onboarding.controllers.WorkflowListener
import org.json.JSONObject

internal class StageSubmitCallback() : (JSONObject?, Exception?) -> Unit {

    lateinit var listener: WorkflowListener

    override fun invoke(response: JSONObject?, e: Exception?) {
        this.onStageSubmitted(response, e)
    }

    fun onStageSubmitted(response: JSONObject?, e: Exception?) {
        if (response != null) {
            Onboarding.customerJson = response
            listener.onCustomerSaved(response)
        } else {
            if (e != null) {
                listener.onError(e)
            }
        }
    }
}
