/*
 * Inflates its sample edit text layout only; it holds no value and ignores errors.
 */
package com.lornedor.foundation.theme.ui.components

import com.lornedor.foundation.R

class SBSFoundationSampleEditText : SBSFoundationUIComponent() {
    override fun getLayoutId(): Int {
        return R.layout.flowcode_sample_edit_text
    }

    override fun getValue(): Any? {
        return null
    }

    override fun setValue(value: Any?) {

    }
    override fun setError(error: String?) {
    }
}
