package com.lornedor.foundation.lowcode.view.form

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * The form provider keys each field by identifier. That means identifier must be readable at
 * registration and unique within a form.
 */
abstract class SBSFormFieldModel(open val dataProvider: ViewModelFactory.ScreenDataProvider) : SBSDesignElementModel,
    SBSDocumentPickerFormFieldModel {

    /**
     * Set to the form provider by registerModel.
     */
    var inputDelegate: SBSFormInputDelegate? = null

    abstract fun getValue(): Any?
    abstract fun getIdentifier(): String

    /**
     * Resets the field to its initial state.
     * This function does not have a return value, but it is a stub that can be overridden in subclasses.
     */
    open fun reset() { }

    /**
     * Hides the error message or related error indicators in the field.
     *
     * @return Unit Does not return a value.
     */
    open fun hideError() { }

    /**
     * Excludes specific options from the field.
     *
     * @param excludeOption The list of options to exclude.
     */
    open fun setExcludedOptions(excludeOption: List<*>?) { }

    /**
     * Sets the clickable state of the field.
     *
     * @param isViewClickable Whether the field should be clickable.
     */
    open fun setClickable(isViewClickable: Boolean) { }

    /**
     * Receives the string form of values from setFormValues.
     */
    abstract fun setValue(value: String?)
    abstract fun show()
    abstract fun hide()
    abstract fun showError(value: String?)
    abstract fun validate(): Boolean

}
