/*
 * A single-choice radio-group input that maps between stored choice values and the localized text
 * shown on each radio button. getValue and setValue both compare button text with each choice's
 * text after LocalizationUtils.formatString, and fall back to the raw text when that returns an
 * empty string. setColors stores the package config these lookups dereference, so it must run
 * before a value is read or set. setError changes the group background and shows the message in
 * the label.
 */
package com.lornedor.foundation.theme.ui.components

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig

/**
 * Custom component that shows list of radio buttons with input value and sets colors for the Theme.
 *
 */

class SBSFoundationSimpleSelectInput : SBSFoundationUIComponent() {
    private var textView: TextView? = null
    private var packageConfig: SBSFoundationPackageConfig? = null
    private var hasError: Boolean = false

    override fun getValue(): Any? {
        val radioGroup = this.findViewById<RadioGroup>(R.id.q0)
        val selectedId = radioGroup.checkedRadioButtonId
        // -1 means no button is checked, which returns null.
        if (selectedId != -1) {
            val radioButton: RadioButton = this.findViewById(selectedId)
            val selectedText = radioButton.text
            val choices = this.choices
            for (choice in choices) {
                val choiceText = choice.choice_text!!
                val localizedPackageConfig = packageConfig!!
                val formattedText = if (LocalizationUtils.formatString(
                        choiceText, context, localizedPackageConfig
                    ) == ""
                ) choiceText
                else LocalizationUtils.formatString(choiceText, context, localizedPackageConfig)
                // Choices are scanned in order, so if two share a displayed text the earlier value
                // wins; no match returns null.
                if (formattedText == selectedText) {
                    return choice.choice_value
                }
            }
        }
        return null
    }

    override fun setValue(value: Any?) {
        value as String
        // Falls back to the first choice; the loop keeps the last matching value, so an unknown
        // value checks the first button. An empty choices list throws here, and a non-String value
        // fails the cast above.
        var selectedChoice = choices[0]
        for (choice in choices) {
            if (choice.choice_value == value) {
                selectedChoice = choice
            }
        }
        val radioGroup = this.findViewById<RadioGroup>(R.id.q0)
        for (i in 0 until radioGroup.childCount) {
            val text = selectedChoice.choice_text!!
            val localizedPackageConfig = packageConfig!!
            val finalText = if (LocalizationUtils.formatString(
                    text, context, localizedPackageConfig
                ) == ""
            ) text
            else LocalizationUtils.formatString(text, context, localizedPackageConfig)
            val radioButton: RadioButton = radioGroup.getChildAt(i) as RadioButton
            // Only the first button whose text equals the chosen choice's displayed text is
            // checked.
            if (radioButton.text == finalText) {
                radioButton.isChecked = true
                break
            }
        }
    }

    override fun setError(error: String?) {
        hasError = true
        val radioGroup = this.findViewById<RadioGroup>(R.id.q0)
        radioGroup.setBackgroundResource(R.drawable.b)
        textView!!.visibility = View.VISIBLE
        textView!!.text = error
    }

    override fun getLayoutId(): Int {
        return R.layout.flowcode_simple_select_input
    }

    fun setColors(packageConfig: SBSFoundationPackageConfig) {
        this.packageConfig = packageConfig
        val inputLabel: TextView = textView!!
        val activeColors = packageConfig.themeConfig!!

        inputLabel.typeface = FontUtils.loadTypeface(activeColors.fontFamilies.primary, context)
        inputLabel.setTextColor(Color.parseColor(activeColors.colors.font.primary))
    }

    /**
     * Width comes from current window metrics on API 30 and later; older versions read the default
     * display, which requires the context to be an Activity.
     */
    private fun getAvailableWidth(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowManager = context.getSystemService(
                WindowManager::class.java
            )

            return windowManager.currentWindowMetrics.bounds.width()
        } else {
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager
                .defaultDisplay.getMetrics(displayMetrics)

            return displayMetrics.widthPixels
        }
    }
}
