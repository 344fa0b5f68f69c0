/*
 * Wraps a labelled text field that reports every edit as a VALUE_CHANGED event and can show and
 * clear an inline error. setColors must run before setError or clearError, because both read
 * packageConfig through !! to pick the border colour. All three of those methods also cast the
 * field's background to GradientDrawable, so the layout has to supply one. Typing while an error
 * is shown clears the error before the change is dispatched.
 */
package com.lornedor.foundation.theme.ui.components

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.config.ui.utils.DesignSystem

@SuppressLint("SetTextI18n")
class SBSFoundationEditText2: SBSFoundationUIComponent(), TextWatcher {
    private lateinit var hintText: TextView
    private lateinit var errorTextView: TextView
    private lateinit var editText: EditText
    private var inErrorState = false
    /**
     * Set only by setColors and null until then.
     */
    private var packageConfig: SBSFoundationPackageConfig? = null
    override fun setValue(value: Any?){
        if (value != null) {
            // Null and values whose string form is "null" are skipped, so neither one clears text
            // already in the field.
            if(value.toString()!= "null"){
                editText.setText(value.toString())
            }
        }
    }

    override fun getValue(): Any? {
        // Empty text reads as null, so an untouched field and a cleared one both report no value.
        if(editText.text.toString() == ""){
            return null
        }
        return editText.text.toString()
    }

    override fun getLayoutId(): Int = R.layout.sbs_foundation_edit_text_2

    override fun setError(error: String?){
        inErrorState = true
        hintText.setTextColor(context.resources.getColor(R.color.input_error))
        (editText.background as GradientDrawable)
            .setStroke(3, packageConfig!!.themeColors!!.iconColor)
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = error
    }

    private fun setKeyboardType(type: String){
        // Only "integer" and "float" change the input type; any other string leaves the current
        // one in place.
        if(type == "integer") {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }else if(type == "float") {
            editText.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (inErrorState) {
            clearError()
        }

        // Sends the raw text, so an emptied field dispatches an empty string rather than the null
        // that getValue gives.
        dispatchEvent(EventType.VALUE_CHANGED, editText.text.toString())
    }

    fun clearError() {
        inErrorState = false
        hintText.setTextColor(context.resources.getColor(R.color.input_hint_text))
        (editText.background as GradientDrawable)
            .setStroke(3, packageConfig!!.themeColors!!.titleTextColor)
        errorTextView.visibility = View.GONE
        errorTextView.text = null
    }

    fun setColors(config: SBSFoundationPackageConfig){
        packageConfig = config
        DesignSystem.EditTexts.applyInputStyle(editText, config)
        DesignSystem.Typography.applyLabelStyle(hintText, config)
        DesignSystem.Typography.applyBodyStyle(errorTextView, config)
        (editText.background as GradientDrawable)
            .setStroke(3, config.themeColors!!.titleTextColor)
    }


}
