/*
 * Drives a multi-screen employment step: an employment-type option list, text fields and a
 * currency dropdown. The host tells it the current screen through onScreenChanged. That screen
 * decides which restored values apply, and it gives a fresh currency LiveData, which
 * observeAttribute returns for every attribute name. Ownership is turned from "partly"/"fully"
 * into "true"/"false" on the way in and back again on the way out. The chosen option's title is
 * sent as employment_type.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.foundation.lowcode.view.textfield.TextFieldDataProvider
import com.lornedor.foundation.lowcode.view.textfield.TextFieldModel
import com.lornedor.onboarding.ui.common.IMultiScreenDataProvider
import java.util.Currency
import org.json.JSONObject

class EmploymentInfoDataProvider(
    _context: Context, _stageName: String,
    private val optionsErrorObserver: MutableLiveData<Any?>,
    override val action: ((Any?) -> Unit),
    override val labelSubtitle: String? = null
) :
    OnboardingDataProvider(_context, _stageName, action),
    TextFieldDataProvider,
    OptionListDataProvider,
    DropdownDataProvider,
    IMultiScreenDataProvider {

    companion object {}


    override fun getSelectionAction(): (Any) -> Unit =
        {
            (it as? OptionListModel.OptionListData)?.let { option -> selectedOption = option }
            if (selectedOption!=null){
                // The empty string clears the "please make a selection" message that
                // requireSelectedOption posts to the same observer.
                optionsErrorObserver.value = ""
            }
        }

    override fun getTitleLiveData(): LiveData<Any?> =
        optionsErrorObserver

    override fun getStateLiveData(): LiveData<Any?> =
        employmentTypeObserver
    private var currencyObserver: MutableLiveData<Amount>? = null
    val employmentTypeObserver = MutableLiveData<Any?>()

    override fun getOptions(): List<Any?>? =
        null

    var selectedOption: OptionListModel.OptionListData? = null

    private var screenName: String? = ""
    /**
     * Turns the current screen name into the employment type it belongs to. Unknown names, and the
     * initial empty name, give "".
     */
    private val employmentTypeName: String
        get() {
            return when (screenName) {
                "employment_info_salaried" -> "salaried"
                "employment_info_self_employed" -> "self_employed"
                "employment_info_student" -> "student"
                "employment_type" -> "employment_type"
                else -> ""
            }
        }

    fun requireSelectedOption(): OptionListModel.OptionListData? {
        selectedOption?.let { return it }
        // Posting the localized prompt to the title observer shows the error that the option list
        // observes.
        optionsErrorObserver.value = OnboardingTranslationHelper.getLocalizedText("please_make_a_selection")
        return null
    }

    override fun onScreenChanged(screenName: String) {
        this.screenName = screenName
        // The new LiveData replaces the old one, so anything that observed the previous screen's
        // currency no longer gets updates.
        currencyObserver = MutableLiveData<Amount>()
    }

    private fun getCurrencySymbol(currencyName: String?): String? {
        return try {
            // Currency.getInstance throws for null or for a code that is not a known ISO 4217
            // code. Example: "USD" gives its symbol for the default locale, while an unknown code
            // is returned unchanged.
            Currency.getInstance(currencyName).symbol
        } catch (error: Exception) {
            currencyName
        }
    }

    private fun ownershipAsString(value: Any): String =
        if (OwnershipType.fromValue(value.toString()) == OwnershipType.PARTLY) "true" else "false"

    enum class OwnershipType(val value: String) {
        PARTLY("partly"),
        FULLY("fully");

        companion object {
            fun fromValue(value: String) = values().find { it.value == value }
            /**
             * Reverses ownershipAsString: "true" gives "partly" and anything else gives "fully".
             */
            fun toOwnershipValue(value: String) = if(value == "true") PARTLY.value else FULLY.value
        }
    }


    override fun selectOption(field: String, option: AutoCompleteItem) {
        // Only the "currency" field is handled; selections from other dropdowns are ignored.
        when (field) {
            "currency" -> {
                (getFieldModel("monthly_income") as? TextFieldModel)?.setPlaceholder(getCurrencySymbol(option.contentDescription))
                (option.contentDescription?.let {
                    postAmount(
                        currencyObserver,
                        it
                    )
                } ?: run {
                    // Without a content description, the currency code of a default-built Amount
                    // is posted instead.
                    postAmount(
                        currencyObserver,
                        Amount.Builder().build().currencyCode
                    )
                })
            }
        }
    }


    override fun observeAttribute(name: String): LiveData<*>? {
        return currencyObserver
    }

    override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
        val formValues = super.collectFormValues(isValidationRequired)
        if (formValues?.has("ownership") == true) {
            val ownershipVal = formValues.optString("ownership")
            // Turns the form's boolean text back into "partly"/"fully" before sending.
            formValues.put("ownership",OwnershipType.toOwnershipValue(ownershipVal))
        }
        // If nothing is selected, the null title removes employment_type from the JSON.
        formValues?.put("employment_type",selectedOption?.getTitle())
        return formValues
    }




    override fun setFormValues(values: JSONObject) {
        val selectedEmploymentType = values.optString("employment_type")
        val updatedValues = JSONObject()
        // Ownership is always kept; other values only when they belong to this screen's employment type
        values.keys().forEach {
            var value = values.opt(it) ?: return@forEach
            if (it == "ownership") {
                // Example: on the "employment_info_salaried" screen with employment_type
                // "student", only ownership survives, converted from "partly" to "true". With
                // employment_type "salaried", every key is kept.
                value = ownershipAsString(value)
            } else if (employmentTypeName != selectedEmploymentType) {
                return@forEach
            }
            updatedValues.put(it, value)
        }
        if (screenName == "employment_type") {
            employmentTypeObserver.value = selectedEmploymentType
        }
        // The currency comes from the filtered values, so it is an empty string when it is missing
        // or was dropped for another employment type.
        postAmount(currencyObserver,updatedValues.optString("currency"))
        super.setFormValues(updatedValues)
    }
}
