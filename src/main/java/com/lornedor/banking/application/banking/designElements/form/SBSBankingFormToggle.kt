/*
 * Builds a single labeled toggle from Attributes: init creates the SBSToggle with a localized
 * label and accessibility identifiers, sets its state from the default value, disables it when
 * editing is off, and wraps it in a vertical layout inside a light panel. getValue reports the
 * state as "true" or "false".
 */
package com.lornedor.banking.application.banking.designElements.form

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.components.molecules.SBSToggle
import com.lornedor.foundation.lowcode.view.createPanel

class SBSBankingFormToggle(context: Context, attrs: AttributeSet?, var attributes: Attributes) :
    LinearLayout(context, attrs) {

    private lateinit var toggleView: SBSToggle
    init {
        addView(getToggleView())
    }

    private fun getToggleView() : View {
        //Init toggle and bind data
        toggleView = SBSToggle(context, null)

        val toggleText = BankingLowcodeHelper.localizeText(attributes.label ?: "")
        toggleView.label = toggleText
        toggleView.setLabelAccessibilityIdentifier(toggleText)
        toggleView.setAccessibilityIdentifier("$toggleText ${toggleView.resources.getString(R.string.banking_toggle_description)}")
        // toBoolean gives true only for "true" in any letter case, so any other default value
        // leaves the toggle unchecked.
        attributes.defaultValue?.let { toggleView.setChecked(it.toBoolean()) }
        // Only an explicit false disables the toggle; a missing flag leaves it enabled.
        if (attributes.editable == false) {
            toggleView.disable()
        }

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(toggleView)


        val panel = createPanel(context, layout, "light")
        (panel.layoutParams as LayoutParams).apply {
            bottomMargin = 0
        }

        return  panel
    }

    /**
     * Reads the toggle created in init, so this works for any constructed instance.
     */
    fun getValue(): String  = toggleView.isChecked().toString()

}
