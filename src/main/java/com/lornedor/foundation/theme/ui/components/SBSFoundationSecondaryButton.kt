/*
 * A button component that, unlike the primary button, dispatches ONCLICK on every click with no
 * enabled check, and styles its label with the design system's secondary button style.
 */
package com.lornedor.foundation.theme.ui.components

import android.view.View
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.config.ui.utils.DesignSystem

class SBSFoundationSecondaryButton : SBSFoundationUIComponent(), View.OnClickListener {
    override fun setError(error: String?) {
    }

    /**
     * Being lateinit, calling setColors before this is assigned throws.
     */
    private lateinit var textView: TextView

    override fun onClick(v: View?) {
        dispatchEvent(EventType.ONCLICK, null)
    }

    fun setColors(packageConfig: SBSFoundationPackageConfig) {
        DesignSystem.Buttons.applySecondaryStyle(textView, packageConfig)
    }

    override fun setValue(value: Any?) {
    }

    override fun getValue(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.flowcode_secondary_button
    }
}
