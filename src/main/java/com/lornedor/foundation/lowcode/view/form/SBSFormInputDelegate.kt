package com.lornedor.foundation.lowcode.view.form

/**
 * SBSFormScreenDataProvider implements this and assigns itself as each registered field's
 * inputDelegate.
 */
interface SBSFormInputDelegate {

    /**
     * Sets the value of a field within a form based on the provided field identifier and value.
     *
     * @param identifier The identifier of the field to set the value for.
     * @param value The value to set for the field. Can be of various types.
     */
    fun setFieldValue(identifier: String, value: Any)

    /**
     * Notifies a field in a form with a value.
     * The default implementation does nothing and returns null.
     */
    fun notifyFieldValue(identifier: String, value: Any): Unit? = null
}
