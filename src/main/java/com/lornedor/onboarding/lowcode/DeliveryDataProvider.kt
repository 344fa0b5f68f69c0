/*
 * Backs a delivery-choice screen that shows a replaceable option list and reports the chosen
 * delivery type with the form. Selection events go to the caller's onOptionSelect callback. The
 * type itself must be pushed in through setDeliveryType before collectFormValues adds it to the
 * base form values.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import org.json.JSONObject

class DeliveryDataProvider(
    _context: Context, _stageName: String,
    override val action: ((Any?) -> Unit),
    override val labelSubtitle: String?,
    private val onOptionSelect: ((Any?) -> Unit),
    private var optionLists: List<Any?>?,
    private val erroViewObserver: LiveData<Any?>
) : OnboardingDataProvider(_context, _stageName, action),
    OptionListDataProvider {


    private var deliveryType: String? = null

    override fun getOptions(): List<Any?> =
        optionLists ?: arrayListOf()
    override fun getSelectionAction(): (Any?) -> Unit =
        onOptionSelect
    fun setOptionLists(optionLists: List<Any?>?) {
        this.optionLists = optionLists

    }

    fun setDeliveryType(type: String?) {
        this.deliveryType = type
    }

    override fun getTitleLiveData(): LiveData<Any?> =
        erroViewObserver

    override fun getStateLiveData(): LiveData<Any?>? =
        null

    override fun collectFormValues(isValidationRequired: Boolean): JSONObject? {
        val formValues = super.collectFormValues(isValidationRequired)
        // With org.json, putting a null value removes the key, so delivery_type is absent until
        // setDeliveryType has been called with a non-null value.
        formValues?.put("delivery_type", deliveryType)
        return formValues
    }
}
