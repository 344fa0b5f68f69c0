/*
 * Holds raw JSON sections for country, dropdown and scheduler widgets and turns each, together
 * with one Attributes entry, into foundation widget props. Each to* call parses its section with a
 * fresh Gson into SBSBankingDropdownProps or SchedulerProps and merges it with the attribute's
 * key, label, editability and selection values. The dropdown results are converted back to a
 * JsonElement. Nothing is cached, so repeated calls reparse.
 */
package com.lornedor.banking.core.banking.designelements.entities.lowcode

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.data.network.entity.lowcode.props.DatePickerProps
import com.lornedor.foundation.data.network.entity.lowcode.props.ItemTemplate
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps

class FormModelProps {

    /**
     * Stored unparsed; each to* method decodes its section again on every call.
     */
    @SerializedName("country")
    private var countryList : JsonElement? = null

    @SerializedName("dropdown")
    private var dropdown : JsonElement? = null

    @SerializedName("scheduler")
    private var scheduler : JsonElement? = null

    /**
     * Fixed rules: only future dates, not optional, focused when shown; the field is disabled only
     * when editable is explicitly false, so a null editable stays enabled.
     */
    private fun createDatePickerProps(attributes: Attributes, customDatePickerProps: SchedulerProps) = DatePickerProps(
        attribute = attributes.apiKey ?: "",
        defaultErrorText = customDatePickerProps.defaultErrorText,
        disabled = attributes.editable == false,
        hint = "",
        inline = false,
        label = attributes.label ?: "",
        optional = false,
        pastDate = false,
        futureDate = true,
        placeholder = "",
        shouldFocus = true,
        type = "scheduler",

        leftImage = customDatePickerProps.leftImage,
        rightImage = customDatePickerProps.rightImage,
        resetImage = customDatePickerProps.resetImage,
    )

    // Unnamed arguments are passed positionally as explicit null/false values
    private fun createDropdownProps(attributes: Attributes, bankingDropdownProps: SBSBankingDropdownProps) = SBSDropdownProps(
        type = if (attributes.type == "country") "country" else "dropdown",
        attribute = "",
        title = (if (attributes.type == "country") bankingDropdownProps.label else null) ?: attributes.label ?: "",
        defaultTitle = null,
        subTitle = bankingDropdownProps.placeholder,
        optional = false,
        disabled = attributes.editable == false,
        defaultErrorText = "payments_details_mandatory_error",
        overlayTitle = (if (attributes.type == "country") bankingDropdownProps.overlayTitle else null) ?: attributes.label ?: "",
        defaultOverlayTitle = null,
        searchEnabledCount = bankingDropdownProps.searchEnabledCount,
        infoIcon = bankingDropdownProps.infoIcon,
        rightButtonTitle = bankingDropdownProps.rightButtonTitle,
        infoText = bankingDropdownProps.noResultInfoText,
        searchLeftImage = bankingDropdownProps.searchLeftImage,
        searchRightImage = bankingDropdownProps.searchRightImage,
        searchPlaceholder = bankingDropdownProps.searchPlaceholder,
        deselectLabel = null,
        searchRightButtonText = null,
        searchRightActionIcon = null,
        options = ArrayList(attributes.selectionValues?.mapNotNull { it.name } ?: emptyList()),
        excludedOptions = null,
        itemTemplate = ItemTemplate(bankingDropdownProps.rowRightIcon, bankingDropdownProps.row1, bankingDropdownProps.row2, bankingDropdownProps.error),
    )

    /**
     * Gson returns null for a missing or JSON-null section, and the dropdown builder then reads
     * its fields, so the country section must be present.
     */
    fun toCountryJson(attributes: Attributes) = Gson().fromJson(countryList, SBSBankingDropdownProps::class.java).let {
        Gson().toJsonTree(createDropdownProps(attributes, it))
    }

    fun toDropdownJson(attributes: Attributes) = Gson().fromJson(dropdown, SBSBankingDropdownProps::class.java).let {
        Gson().toJsonTree(createDropdownProps(attributes, it))
    }

    /**
     * Returns the DatePickerProps object itself, unlike the dropdown methods, which return a JSON
     * tree.
     */
    fun toDatePickerProps(attributes: Attributes) = Gson().fromJson(scheduler, SchedulerProps::class.java).let {
        createDatePickerProps(attributes, it)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FormModelProps) return false

        // JsonElement equality compares parsed JSON structure, so equal content from separate
        // parses counts as equal.
        if (countryList != other.countryList) return false
        if (dropdown != other.dropdown) return false
        if (scheduler != other.scheduler) return false

        return true
    }

    override fun hashCode(): Int {
        var result = countryList?.hashCode() ?: 0
        result = 31 * result + (dropdown?.hashCode() ?: 0)
        result = 31 * result + (scheduler?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "FormModelProps(countryList=$countryList, dropdown=$dropdown, scheduler=$scheduler)"


}
