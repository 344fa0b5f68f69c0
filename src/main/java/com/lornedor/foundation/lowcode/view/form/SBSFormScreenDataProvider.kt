package com.lornedor.foundation.lowcode.view.form

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import org.json.JSONObject

abstract class SBSFormScreenDataProvider(
    packageType: LowCodeController.PACKAGE = LowCodeController.PACKAGE.FOUNDATION
) : DataProvider(packageType), ViewModelFactory.ScreenDataProvider, SBSFormInputDelegate {

    /**
     * A field registered with an existing identifier replaces the earlier one. HashMap iteration
     * order is unspecified, so fields are visited in no fixed order.
     */
    private val fieldModels: HashMap<String, SBSFormFieldModel> = HashMap()

    /**
     * Clears the form field models.
     *
     * @return Unit No return value.
     */
    fun clearFieldModels() {
        fieldModels.clear()
    }

    /**
     * Verifies and collects the form field values.
     *
     * @param isValidationRequired When true, null is returned if any form field fails validation.
     * @return A JSONObject containing the values of the valid form fields, or null as described above.
     */
    open fun collectFormValues(isValidationRequired: Boolean = true): JSONObject? {
        // Every field is validated even after a failure, so each invalid field can show its error.
        var isValid = true
        val formValues = JSONObject()
        for (item in fieldModels) {
            val field = item.key
            val model = item.value

            // Skipped fields are neither validated nor included in the result.
            if (shouldSkipField(field))
                continue

            if (!model.validate()) {
                // Invalid fields are left out. When isValidationRequired is false, the partial
                // result is returned, e.g. 3 fields with 1 invalid gives 2 keys.
                isValid = false
                continue
            }

            // forming JSON body against each model
            val fieldValue = transformValue(field, model.getValue())
            // org.json removes the key when the value is null, so a null transformed value leaves
            // the field out.
            formValues.put(field, fieldValue)
        }

        return if (isValidationRequired && !isValid) null else formValues
    }

    open fun transformValue(key: String, value: Any?): Any? {
        return value
    }

    open fun shouldSkipField(key: String): Boolean {
        // override to skip a field from validation and value collection
        return false
    }

    /**
     * Registers a model by adding it to the [fieldModels] map.
     * If the model is of type [SBSFormFieldModel], it is registered by setting
     * its identifier as the key in the [fieldModels] map and associating it with the model.
     *
     * @param model The model to be registered.
     */
    fun registerModel(model: SBSDesignElementModel) {
        if (model is SBSFormFieldModel) {
            // The identifier is read once, here. Changing it later does not move the entry.
            fieldModels[model.getIdentifier()] = model
            model.inputDelegate = this
        }
    }

    /**
     * Retrieves the value of a form field by its key.
     *
     * @param key The key of the form field.
     * @return The value associated with the key, or null if no field model with the given key exists.
     */
    open fun getFormFieldValue(key: String): Any? {
        // Also returns null when the field exists but its value is null.
        return fieldModels[key]?.getValue()
    }

    /**
     * Shows all the form fields except the specified ones, which are hidden.
     *
     * @param excludeModels the list of identifiers of those fields that should be hidden
     */
    fun showAllFormFieldsModel(excludeModels: List<String>? = null) {
        fieldModels.forEach {
            // A null exclusion list shows every field.
            if (excludeModels?.contains(it.key) == true)
                it.value.hide()
            else
                it.value.show()
        }
    }

    /**
     * Resets the form fields to their initial state.
     *
     * @return Unit No return value.
     */
    open fun resetFields() {
        fieldModels.values.forEach {
            it.reset()
        }
    }

    /**
     * Sets the form values by assigning the values from the JSONObject 'values' to the corresponding fields.
     *
     * @param values The JSONObject containing the values for the form fields.
     * Each key-value pair in the JSONObject represents a field and its value.
     * The key should match the field identifier in the fieldModels collection,
     * and the value should be the new value that needs to be set for the field.
     *
     * @return Unit No return value.
     */
    open fun setFormValues(values: JSONObject) {
        for (item in fieldModels) {
            val field = item.key
            val model = item.value
            //set values available in the values json
            if (values.has(field) && values.optString(field) != "null") {
                model.setValue(values.optString(field))
            }
        }
    }

    /**
     * Shows the error message for a specific field in the form.
     *
     * @param field The name of the field.
     * @param error The error message to be shown.
     * @return Unit No return value.
     */
    fun showFieldError(field: String, error: String) {
        fieldModels[field]?.showError(error)
    }

    /**
     * Removes the fields associated with the given keys.
     *
     * @param keysToRemove The field keys that need to be removed.
     *
     * @return Unit No return value.
     */
    fun removeFieldModels(keysToRemove: List<String>) {
        for (key in keysToRemove) {
            // This only stops tracking the fields. Their views are not hidden or reset.
            fieldModels.remove(key)
        }
    }

    /**
     * Hides a field in the form.
     *
     * @param identifier The unique identifier of the field to hide.
     * @return Unit No return value.
     */
    fun hideField(identifier: String) {
        if (fieldModels.containsKey(identifier)) {
            fieldModels[identifier]?.hide()
        }
    }

    /**
     * Excludes specific options from a form field.
     *
     * @param field The unique identifier of the field.
     * @param excludedOptions The list of options to exclude from the field.
     * @return Unit No return value.
     */
    fun setFieldExcludedOptions(field: String, excludedOptions: List<*>?) {
        fieldModels[field]?.setExcludedOptions(excludedOptions)
    }

    fun getFieldModel(field: String): SBSFormFieldModel? {
        return fieldModels[field]
    }

    /**
     * Shows a form field identified by the given identifier only if it is registered with this form.
     *
     * @param identifier The unique identifier of the form field.
     * @return Unit No return value.
     */
    fun showField(identifier: String) {
        if (fieldModels.containsKey(identifier)) {
            fieldModels[identifier]?.show()
        }
    }
}
