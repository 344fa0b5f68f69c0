/*
 * Holds the create-PIN screen as LiveData loaded from a raw resource and checks the PIN entered in
 * its form. validatePin reads the box values, applies the match and optional pattern rules, and
 * saves the first value through the controller when they pass.
 */
package com.lornedor.foundation.apppin.createpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.AppPinProps
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.isValidPin

class CreateAppPinViewModel(private val controller: AppPinController) : ViewModel() {
    val screen = MutableLiveData<SBSScreenViewDTO>()

    private fun getPinLengthWithPolicy(): Int {
        val policy = SBSFoundation.lowCodeConfig?.foundationConfig?.appPinLength

        // A null at any step of the config chain falls back to 4.
        return policy ?: 4
    }

    /**
     * Returns success and the error message key, if any
     */
    fun validatePin(jsonData: JSONObject?, pinBoxAttributes: List<String?>?, pinAttribute: String?, patternConfiguration: AppPinProps.DefaultPinPatternValidation?): Pair<Boolean, String?> {
        // Any missing input returns (false, null) without saving.
        val data = jsonData ?: return Pair(first = false, second = null)
        val attrNames = pinBoxAttributes ?: return Pair(first = false, second = null)
        val attrPin = pinAttribute ?: return Pair(first = false, second = null)
        // The form JSON nests the box values under pinAttribute, keyed by box attribute; null
        // names are dropped, and the order of pinBoxAttributes decides which value is pins[0].
        val pinObject = data.getJSONObject(attrPin)
        val pins = attrNames.filterNotNull().map { attr -> pinObject.getString(attr) }
        val length = getPinLengthWithPolicy()
        // Either Policy default configuration (default value= 4) OR configuration from FoundationConfiguration (lowCodeConfig)
        val manualPinValidation = patternConfiguration?.enable == true
        // One box: pattern check only. Two boxes: they must match ("1234" vs "1243" gives
        // app_pin_do_not_match), then the second is pattern-checked. Any other count skips all
        // checks.
        when (pins.size) {
            1 -> if (manualPinValidation && !isValidPin(pins[0], length)) return Pair(first = false, second = patternConfiguration?.errorMessage)
            2 -> if (pins[0] != pins[1]) return Pair(first = false, second = "app_pin_do_not_match")
            else if (manualPinValidation && !isValidPin(pins[1], length)) return Pair(first = false, second = patternConfiguration?.errorMessage)
        }
        // Reached only when every applicable check passed; the first value is the one saved.
        controller.savePin(pins[0])
        return Pair(first = true, second = null)
    }

    /**
     * Load the json file, parse it into a screen object and assign it to the screen LiveData
     */
    fun loadScreen() {
        // viewModelScope runs on the main dispatcher, so value can be set directly; a null result
        // leaves screen unset and the activity stays loading.
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(R.raw.create_app_pin, "create_app_pin", ApplicationConfiguration.getInstance().context)?.let {
                screen.value = it
            }
        }
    }
}
