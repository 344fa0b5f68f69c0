package com.lornedor.onboarding

import com.lornedor.onboarding.controllers.WorkflowListener

internal class CustomFieldsCallback() : (List<*>?, Exception?) -> Unit {

    lateinit var listener: WorkflowListener

    override fun invoke(customFields: List<*>?, e: Exception?) {
        this.onCustomFields(customFields, e)
    }

    fun onCustomFields(customFields: List<*>?, e: Exception?) {
        // A null list with no error still reaches the listener as null. A null list with an error
        // is reported through onError.
        if (customFields != null) {
            listener.onCustomFieldsLoaded(customFields)
        } else {
            if (e == null) {
                listener.onCustomFieldsLoaded(null)
            } else {
                listener.onError(e)
            }
        }
    }
}
