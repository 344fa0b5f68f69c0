/*
 * Combines a country spinner and a number field into one phone value, written as the dial code and
 * the number joined by a hyphen. setValue splits such a string to select the matching Country and
 * fill in the number. getValue rebuilds the string from the current selection. An error tints the
 * label and swaps the container background, and any edit made during the error restores both.
 */
package com.lornedor.foundation.theme.ui.components

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.theme.ui.models.Country

class SBSFoundationMobileInput: SBSFoundationUIComponent(), TextWatcher {
    private var countrySpinner: Spinner? = null
    private var numberInput: EditText? = null
    private var label: TextView? = null
    private var errorText: TextView? = null

    private var inErrorState = false
    private var container: LinearLayout? = null

    override fun setValue(value: Any?){
        if (value != null) {
            if(value is String){
                if(value!= "null"){
                    // Value has the form "<dial code>-<number>"
                    val dialCode = value.split("-")
                    // If no spinner item has the first part as its dial code, the selection is
                    // left unchanged.
                    val count = countrySpinner!!.count
                    for(i in 0..<count){
                        if((countrySpinner!!.getItemAtPosition(i) as Country).dialCode == dialCode[0]){
                            countrySpinner!!.setSelection(i)
                            break
                        }
                    }
                    // For "+1-23-45" the parts are "+1", "23" and "45": "+1" selects the country
                    // and the rest are joined without hyphens into "2345". A value with no hyphen
                    // yields an empty number.
                    var number = ""
                    for(i in 1..<dialCode.size){
                        number = number.plus(dialCode[i])
                    }
                    numberInput!!.setText(number)
                }
            }
        }
    }

    override fun getValue(): Any? {
        val number = numberInput!!.text.toString()
        // The string is built before the check but returned only when a number was typed, so an
        // empty number gives null whatever country is selected.
        val country = (countrySpinner!!.selectedItem as Country).dialCode + "-" + number
        if (number != "") {
            return country
        }
        return null
    }

    override fun getLayoutId(): Int = R.layout.sbs_foundation_mobile_input

    override fun setError(error: String?){
        inErrorState = true
        label!!.setTextColor(context.resources.getColor(R.color.input_error))
        container!!.setBackgroundResource(R.drawable.mobile_input_background_error)
        errorText!!.visibility = View.VISIBLE
        errorText!!.text = error
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (inErrorState) {
            clearError()
        }
    }

    fun clearError() {
        inErrorState = false
        label!!.setTextColor(context.resources.getColor(R.color.input_hint_text))
        container!!.setBackgroundResource(R.drawable.mobile_input_background)
        errorText!!.visibility = View.GONE
        errorText!!.text = null
    }

    fun setColors(config: SBSFoundationPackageConfig){
        // Colours come from strings in the theme config and are parsed with Color.parseColor,
        // which throws on an unrecognised string.
        val labelColor = Color.parseColor(config.themeConfig!!.colors.font.secondary)
        label!!.setTextColor(labelColor)
        label!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorText!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorText!!.setTextColor(Color.parseColor(config.themeConfig!!.colors.font.highlight))
    }

}
