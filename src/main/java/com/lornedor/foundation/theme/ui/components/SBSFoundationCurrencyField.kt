/*
 * Shows a currency choice in a spinner whose entries arrive later through CurrencyListCallback,
 * which builds the list, stores it on the field and calls populateSpinner. A code passed to
 * setValue before that list exists is kept in pendingValue and applied once the adapter is
 * installed. Picking an entry clears any shown error and dispatches VALUE_CHANGED, while getValue
 * reads the selected entry's code.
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
import com.lornedor.foundation.theme.ui.models.Currency

class SBSFoundationCurrencyField : SBSFoundationUIComponent() {

    private var label: TextView? = null
    private var hasError = false
    private var errorView: TextView? = null
    private var spinner: Spinner? = null
    private var currencies: MutableList<Currency>? = null
    /**
     * Last code given to setValue; populateSpinner applies it again after installing the adapter,
     * then resets it to null.
     */
    private var pendingValue: Any? = null

    override fun getLayoutId() = R.layout.flowcode_currency_field
    override fun getValue(): Any? {
        // No selection gives null, and so does the placeholder entry that CurrencyListCallback
        // puts first.
        val currency = spinner!!.selectedItem as? Currency ?: return null
        return if (currency.code == "") null else currency.code
    }
    override fun setValue(value: Any?) {
        if (value != null) {
            pendingValue = value
            // Before the adapter exists the count is zero, so nothing is selected and the code
            // waits in pendingValue. Only the first exact code match is selected; an unknown code
            // leaves the selection as it was.
            for (i in 0 until spinner?.count!!) {
                if ((spinner?.getItemAtPosition(i) as Currency).code == value as String) {
                    spinner?.setSelection(i)
                    break
                }
            }
        }
    }
    /**
     * hasError lets the spinner's selection listener know that it must call clearError.
     */
    override fun setError(errorMessage: String?) {
        hasError = true
        label!!.setTextColor(context.resources.getColor(R.color.n))
        spinner!!.setBackgroundResource(R.drawable.b)
        errorView!!.visibility = VISIBLE
        errorView!!.text = errorMessage
    }
    /**
     * clearError later sets the label to a resource color, replacing the theme color applied here.
     */
    fun setColors(config: SBSFoundationPackageConfig) {
        val textColor = Color.parseColor(config.themeConfig!!.colors.font.primary)
        label!!.setTextColor(textColor)
        label!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorView!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorView!!.setTextColor(Color.parseColor(config.themeConfig!!.colors.font.highlight))
    }
    fun clearError() {
        hasError = false
        label!!.setTextColor(context.resources.getColor(R.color.e))
        spinner!!.setBackgroundResource(R.drawable.a)
        errorView!!.visibility = GONE
        errorView!!.text = null
    }

    private fun populateSpinner() {
        spinner!!.adapter = CurrencyAdapter(context, currencies!!)
        spinner!!.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                if (hasError)
                    clearError()
                // Only the position is reported; a listener that needs the code calls getValue.
                dispatchEvent(EventType.VALUE_CHANGED, position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Must come after the adapter assignment, since setValue searches the adapter's items.
        setValue(pendingValue)
        pendingValue = null
    }

    // Receives the available currency codes and fills the spinner with their localized names.
    private class CurrencyListCallback(
        private val field: SBSFoundationCurrencyField,
        private val config: SBSFoundationPackageConfig,
    ) : (Array<String>?, Exception?) -> Unit {

        override fun invoke(curr: Array<String>?, e: Exception?) {
            // When curr is null the exception is ignored and the spinner stays unfilled.
            if (curr != null) {
                // The placeholder takes index 0, so each entry of curr appears one position later
                // in the spinner.
                val currencies = mutableListOf(Currency("", ""))
                currencies.addAll(curr.map { currency ->
                    Currency(
                        LocalizationUtils.resolveString(
                            currency,
                            field.context,
                            config,
                            "currency",
                        ),
                        currency)
                })
                field.currencies = currencies
                field.populateSpinner()
            }
        }
    }
}
