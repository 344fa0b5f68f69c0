/*
 * Holds the validation rules for one onboarding field as Gson reads them: mandatory and visible
 * flags kept as strings, display order, category, optional dropdown values and list details. All
 * setters are private. fieldLabel and fieldType are wholly private and are used only by equals,
 * hashCode and toString.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

class OnboardingFieldValidations {
    /**
     * lateinit, so reading fieldName, mandatory or visible before Gson sets them throws
     * UninitializedPropertyAccessException. Because equals, hashCode and toString read all three,
     * they throw as well when any of those keys was absent.
     */
    @SerializedName("field_name")
    lateinit var fieldName: String
        private set

    /**
     * Kept as text rather than Boolean, so callers must compare it as a string.
     */
    @SerializedName("mandatory")
    lateinit var mandatory: String
        private set

    @SerializedName("visible")
    lateinit var visible: String
        private set

    @SerializedName("order")
    var order: Int? = null
        private set

    @SerializedName("category")
    var category: String? = null
        private set

    /**
     * List equality compares elements in order, using DropDownValue's own equals.
     */
    @SerializedName("dropdown_value")
    var dropDownValue: List<DropDownValue>? = null
        private set

    @SerializedName("field_label")
    private var fieldLabel: String? = null

    @SerializedName("field_type")
    private var fieldType: String? = null

    @SerializedName("list_id")
    var listId: String? = null
        private set

    @SerializedName("list_name")
    var listName: String? = null
        private set

    /**
     * Every one of the ten values must match, with null equal to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnboardingFieldValidations) return false

        if (fieldName != other.fieldName) return false
        if (mandatory != other.mandatory) return false
        if (visible != other.visible) return false
        if (order != other.order) return false
        if (category != other.category) return false
        if (dropDownValue != other.dropDownValue) return false
        if (fieldLabel != other.fieldLabel) return false
        if (fieldType != other.fieldType) return false
        if (listId != other.listId) return false
        if (listName != other.listName) return false

        return true
    }

    /**
     * Starts from the three lateinit strings without null checks and counts null optional values
     * as 0.
     */
    override fun hashCode(): Int {
        var result = fieldName.hashCode()
        result = 31 * result + mandatory.hashCode()
        result = 31 * result + visible.hashCode()
        result = 31 * result + (order?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (dropDownValue?.hashCode() ?: 0)
        result = 31 * result + (fieldLabel?.hashCode() ?: 0)
        result = 31 * result + (fieldType?.hashCode() ?: 0)
        result = 31 * result + (listId?.hashCode() ?: 0)
        result = 31 * result + (listName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OnboardingFieldValidations(fieldName=$fieldName, mandatory=$mandatory, visible=$visible, order=$order, category=$category, dropDownValue=$dropDownValue, fieldLabel=$fieldLabel, fieldType=$fieldType, listId=$listId, listName=$listName)"
    }
}
