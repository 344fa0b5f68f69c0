/*
 * Shows a labeled Spinner of Choice items whose value is the selected item's choice_value.
 * LoadChoicesCallback turns loaded keys into choices, led by an empty placeholder, and calls
 * setupAdapter, which installs the adapter and the selection listener. Because setValue can only
 * select among adapter items, it keeps the value in pendingValue, and setupAdapter reapplies it
 * once items exist. Each selection clears a shown error and reports VALUE_CHANGED.
 */
package com.lornedor.foundation.theme.ui.components

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.formgenerator.data.model.Choice

class SBSFoundationDropdown : SBSFoundationUIComponent() {

    private var spinner: Spinner? = null
    private var errorView: TextView? = null
    private var labelView: TextView? = null
    private var hasError = false
    private var pendingValue: Any? = null

    override fun getLayoutId(): Int = R.layout.flowcode_dropdown

    override fun getValue(): Any? {
        // Returns null when nothing is selected or the item is not a Choice; the placeholder
        // choice yields an empty string.
        val choice = spinner!!.selectedItem as? Choice ?: return null
        return if (choice.choice_value == "") {
            ""
        } else {
            choice.choice_value
        }
    }

    /**
     * Non-null values must be Strings because of the cast below. Matching is by choice_value and
     * the first match wins; with no adapter the loop runs zero times and only pendingValue is
     * kept.
     */
    override fun setValue(value: Any?) {
        if (value != null) {
            /**
             * Note : This components needs the adapter to set the value
             * For now we store the value and we set it once the adapter is ready
             */
            pendingValue = value
            for (i in 0 until spinner!!.count) {
                val category = spinner!!.getItemAtPosition(i) as Choice
                if (category.choice_value == value as String) {
                    if (i > -1) {
                        spinner!!.setSelection(i)
                    }
                    break
                }
            }
        }
    }

    /**
     * Recolors the label, swaps the spinner background and shows the message; clearError restores
     * R.color.e and R.drawable.a.
     */
    override fun setError(error: String?) {
        hasError = true
        labelView!!.setTextColor(context.resources.getColor(R.color.n))
        spinner!!.setBackgroundResource(R.drawable.b)
        errorView!!.visibility = View.VISIBLE
        errorView!!.text = error
    }

    fun clearError() {
        hasError = false
        labelView!!.setTextColor(context.resources.getColor(R.color.e))
        spinner!!.setBackgroundResource(R.drawable.a)
        errorView!!.visibility = View.GONE
        errorView!!.text = null
    }

    /**
     * Color strings go through Color.parseColor, which throws IllegalArgumentException on a
     * malformed value; a null themeConfig also throws at the !!.
     */
    fun setColors(config: SBSFoundationPackageConfig) {
        val color = config.themeConfig!!.colors.font.primary
        val primaryColor = Color.parseColor(color)
        labelView!!.setTextColor(primaryColor)
        labelView!!.typeface =
            FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorView!!.typeface =
            FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorView!!.setTextColor(Color.parseColor(config.themeConfig!!.colors.font.highlight))
    }

    private fun setupAdapter(dropdownItems: List<Choice>, config: SBSFoundationPackageConfig) {
        // Specify the adapter
        val dataAdapter = DropdownAdapter(context, dropdownItems, config)

        spinner?.adapter = dataAdapter

        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                if (hasError) {
                    clearError()
                }
                // getName() must be non-null here, or the !! throws.
                getEventListener().onEvent(EventType.VALUE_CHANGED, getName()!!, getValue())
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
                // nothing to do
            }
        }

        /**
         * Note : This components needs the adapter to set the value
         * For now we store the value and we set it once the adapter is ready
         */
        setValue(pendingValue)
        // Cleared after use, so a later setupAdapter call passes null and setValue does nothing.
        pendingValue = null
    }

    /**
     * Internal callback for loading dropdown choices.
     * Resolves string keys to localized strings and populates the dropdown.
     */
    internal class LoadChoicesCallback(
        private val dropdown: SBSFoundationDropdown,
        private val config: SBSFoundationPackageConfig,
        private val localeKey: String
    ) : (Array<String>?, Exception?) -> Unit {

        /**
         * A null strings array leaves the dropdown untouched, and the exception is not read. For
         * keys ["a","b"] the list is the placeholder plus one Choice per key, pairing its
         * localized text with the key, three items in all.
         */
        override operator fun invoke(strings: Array<String>?, exception: Exception?) {
            if (strings != null) {
                // Build choices list: empty option + loaded options (after resolving to localized strings)
                val dropdownItems = listOf(Choice("", "")) +
                    strings.map { key ->
                        Choice(
                            LocalizationUtils.resolveString(key, dropdown.context, config, localeKey),
                            key
                        )
                    }
                dropdown.choices = dropdownItems
                dropdown.setupAdapter(dropdownItems, config)
            }
        }
    }
}
