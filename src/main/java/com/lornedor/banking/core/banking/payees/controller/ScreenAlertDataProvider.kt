/*
 * Acts as its own object data provider for an alert screen: getDataProvider returns this instance,
 * and getValue resolves only the account holder key from the translation map.
 */
package com.lornedor.banking.core.banking.payees.controller

import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class ScreenAlertDataProvider(private val translationTexts: HashMap<String, String>?) :
    ViewModelFactory.ScreenDataProvider, LabelMapScreenDataProvider, ObjectDataProvider {
    private var objectProvider: ObjectDataProvider = this

    override fun getValue(key: String): String {
        // Any other key, a null map or a missing entry yields an empty string.
        return if (key == "beneficiary.attributes.account_holder") {
            translationTexts?.get(key) ?: ""
        } else {
            ""
        }
    }

    override fun getDataProvider(): ObjectDataProvider {
        return objectProvider
    }

    /**
     * Never reassigned here, so getLabels always returns an empty map.
     */
    private var labelMap: Map<String, LiveData<String>> = emptyMap()

    override fun getLabels(): Map<String, LiveData<String>> = labelMap
}
