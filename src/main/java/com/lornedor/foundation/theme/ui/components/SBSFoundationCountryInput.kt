package com.lornedor.foundation.theme.ui.components

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.theme.ui.models.Country
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

class SBSFoundationCountryInput : SBSFoundationUIComponent(), TextWatcher, View.OnFocusChangeListener {

    private var config: SBSFoundationPackageConfig? = null
    private var container: LinearLayout? = null
    private var countries: List<Country>? = null
    private lateinit var countriesAdapter: AutoCompleteCountryAdapter
    private var errorView: TextView? = null
    private var hasError = false
    private var flagView: ImageView? = null
    private var input: AutoCompleteTextView? = null
    private var label: TextView? = null
    private var scope: CoroutineScope? = null

    /**
     * Handle the onAfterTextChanged event
     *
     * @param data The edited text.
     */
    override fun afterTextChanged(data: Editable?) {

        if (hasError) {
            clearError()
        }

        // No data is sent, so listeners must read getValue() to learn the selection.
        dispatchEvent(eventType = EventType.VALUE_CHANGED, data = null)
    }

    /**
     * Handle the onBeforeTextChanged event
     *
     * @param s The text.
     * @param start The start index.
     * @param count The count.
     * @param after The after count.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Clear the error state.
     */
    fun clearError() {
        hasError = false
        label!!.setTextColor(context.resources.getColor(R.color.e))
        (container!!.background as GradientDrawable).setStroke(3, config!!.themeColors!!.titleTextColor)
        errorView!!.visibility = View.GONE
        errorView!!.text = null
    }

    /**
     * Create the adapter to populate the autocomplete.
     */
    private fun createAdapter() {

        // countriesAdapter is lateinit and stays unset until a country list has arrived.
        if (null != countries) {

            // Create the adapter
            countriesAdapter = AutoCompleteCountryAdapter(
                context,
                countries!!,
                flagView!!,
                LocalizationUtils.formatString("placeholder_nationality", context, config!!),
                config!!
            )

            // Set the adapter
            input!!.setAdapter(countriesAdapter)
        }
    }

    /**
     * Get the layout resource identifier.
     */
    override fun getLayoutId(): Int {
        return R.layout.flowcode_country_input
    }

    /**
     * Return the selected country code.
     */
    override fun getValue(): Any? {

        // No countries loaded
        if (countries == null) return null

        // Now we have to find again the corresponding code
        var code = ""

        // Find the selected country
        for (index in countries!!.indices) {
            // Matches on the displayed name, not the code; if several names match, the last one
            // wins. The placeholder has a blank code, so it maps to null.
            if (countries!![index].name == input!!.text.toString()) {
                code = countries!![index].code
            }
        }

        // Check the code
        return if (code.isBlank()) null else code.uppercase(Locale.ROOT)
    }

    /**
     * Handle on focus change.
     *
     * @param v The input.
     * @param hasFocus True or false.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // If nothing selected, reset to unselected state
        if (getValue() == null) {
            // Free text that names no country is wiped on any focus change. The setText("") in
            // reset() also runs afterTextChanged, which clears errors and dispatches a change.
            reset()
        }
    }

    /**
     * Handle the onTextChanged event
     *
     * @param s The text.
     * @param start The start index.
     * @param before The before count.
     * @param count The count.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // Clear the focus when the placeholder is selected
        if (s?.contains(LocalizationUtils.formatString("placeholder_nationality", context, config!!))!!) {
            // Picking the placeholder row puts its text in the input; dropping focus then runs
            // onFocusChange, where getValue is null, so reset() empties the field.
            input?.clearFocus()
        }
    }

    /**
     * Restore unselected state
     */
    fun reset() {
        flagView?.setImageResource(android.R.color.transparent)
        input?.setText("")
    }

    /**
     * Set the component colors.
     *
     * @param config The config.
     */
    fun setColors(config: SBSFoundationPackageConfig) {

        // Title
        val titleColor = Color.parseColor(config.themeConfig!!.colors.font.primary)
        label!!.setTextColor(titleColor)
        label!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)

        // Error message
        errorView!!.typeface = FontUtils.loadTypeface(config.themeConfig!!.fontFamilies.primary, context)
        errorView!!.setTextColor(Color.parseColor(config.themeConfig!!.colors.font.highlight))

        // Input
        input!!.setHintTextColor(Color.parseColor(config.themeConfig!!.colors.font.primary))

        // Border
        (container!!.background as GradientDrawable).setStroke(3, config.themeColors!!.titleTextColor)
    }

    /**
     * Set error.
     *
     * @param error The error.
     */
    override fun setError(error: String?) {
        hasError = true
        label!!.setTextColor(context.resources.getColor(R.color.n))
        (container!!.background as GradientDrawable).setStroke(3, config!!.themeColors!!.iconColor)
        errorView!!.visibility = View.VISIBLE
        errorView!!.text = error
    }

    /**
     * Set the value
     *
     * @param value The country code.
     */
    override fun setValue(value: Any?) {

        // Null value
        if (value == null) {
            return
        }

        // Wrong type
        if (value !is String) {
            // A non-String value is ignored and leaves the current text and flag unchanged.
            return
        }

        // Display country name
        input!!.setText(
                LocalizationUtils.resolveString(value, context, config!!, "country")
        )

        // Display country flag
        val drawable = context.resources.getIdentifier(
                "flag_${value.lowercase(Locale.ROOT)}",
                "drawable",
                context.packageName
        )
        // For example, "FR" looks up the drawable flag_fr; getIdentifier returns 0 when no such
        // drawable exists.
        flagView!!.setImageResource(drawable)
    }

    /**
     * Handle countries load callback.
     *
     * @property input The country input.
     * @property config Foundation config.
     */
    private class CountriesCallback(
        private val input: SBSFoundationCountryInput,
        private val config: SBSFoundationPackageConfig
    ) {

        /**
         * The exception is not used; a null array leaves the current list and adapter unchanged.
         */
        fun onCountriesLoaded(array: Array<String>?, e: Exception?) {

            // Checks that we have some array of countries
            if (array != null) {

                // Create the countries list
                val countries = array.indices.map {
                    Country(
                        LocalizationUtils.resolveString(array[it], input.context, config, "country"),
                        "",
                        array[it]
                    )
                }.toMutableList()

                // Add default on top
                countries.add(
                    0,
                    Country(
                        LocalizationUtils.formatString("placeholder_nationality", input.context, config),
                        "",
                        ""
                    )
                )

                // Set the countries
                input.countries = countries
                // Adapter creation runs in the component's scope rather than directly in this
                // callback, and scope must be set before countries arrive.
                input.scope!!.launch {
                    input.createAdapter()
                }
            }
        }
    }
}
