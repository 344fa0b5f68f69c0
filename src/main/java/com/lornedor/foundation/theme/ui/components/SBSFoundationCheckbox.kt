package com.lornedor.foundation.theme.ui.components

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.FontUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig

open class SBSFoundationCheckbox : SBSFoundationUIComponent(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    internal var checkbox: CompoundButton? = null
    private var errorView: TextView? = null
    private var hasError: Boolean = false
    private var label: TextView? = null
    private var url: String? = null

    /**
     * Clear the error state.
     */
    fun clearError() {
        hasError = false
        label!!.setTextColor(context.resources.getColor(R.color.e))
        errorView!!.visibility = View.GONE
        errorView!!.text = null
    }

    /**
     * Return the layout resource identifier.
     */
    override fun getLayoutId(): Int {
        return R.layout.flowcode_checkbox
    }

    /**
     * Return "1" (checked) or "0" (unchecked).
     */
    override fun getValue(): Any? {
        // Also "0" while no checkbox view is bound, because the safe call then yields null.
        return if (checkbox?.isChecked == true) "1" else "0"
    }

    /**
     * Dispatch "value changed" events.
     *
     * @param compoundButton The checkbox.
     * @param isChecked True (enabled) or false (disabled).
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {

        // Any change of the box first drops a shown error, so listeners get the event with the
        // component already back in its normal state.
        if (hasError) {
            clearError()
        }

        dispatchEvent(eventType = EventType.VALUE_CHANGED, data = isChecked)
    }

    override fun onClick(headerModel: View?) {

        // The type check also rules out null, so a click does nothing until a url is set.
        if (url is String) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url!!)
            context.startActivity(intent)
        }
    }

    /**
     * Set the checkbox/text/error colors.
     *
     * @param config The config.
     */
    open fun setColors(config: SBSFoundationPackageConfig) {

        // Text
        val color = Color.parseColor(config.themeConfig!!.colors.font.primary)

        // Set the colors
        CompoundButtonCompat.setButtonTintList(checkbox!!, ColorStateList.valueOf(Color.parseColor(config.themeConfig!!.colors.primary)))
        label!!.setTextColor(color)
        val fontName = config.themeConfig!!.fontFamilies.primary
        errorView!!.typeface = FontUtils.loadTypeface(fontName, context)
        errorView!!.setTextColor(Color.parseColor(config.themeConfig!!.colors.font.highlight))
    }

    /**
     * Set an error.
     *
     * @param error The error to display, null for no error.
     */
    override fun setError(error: String?) {
        if (error == null) {
            clearError()
            return
        }

        // The flag lets the next check change clear the error display automatically.
        hasError = true
        label!!.setTextColor(context.resources.getColor(R.color.n))
        errorView!!.visibility = View.VISIBLE
        errorView!!.text = error
    }

    /**
     * Set the value.
     *
     * @param value "1" (enabled) or "0" (disabled).
     */
    override fun setValue(value: Any?) {
        // Compared through toString(), so both "1" and the integer 1 check the box; null gives
        // "null" and unchecks it, as does any other value.
        checkbox!!.isChecked = (value.toString() == "1")
    }
}
