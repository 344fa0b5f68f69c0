/*
 * Wraps one EditText as a form component: getValue returns its text as a String, setValue applies
 * only String values, and setError shows nothing.
 */
package com.lornedor.foundation.theme.ui.components

import android.widget.EditText
import com.lornedor.foundation.R

class SBSFoundationEditText : SBSFoundationUIComponent() {

    private var editText: EditText? = null

    override fun getLayoutId() = R.layout.flowcode_edit_text

    override fun getValue(): Any? {
        return editText!!.text.toString()
    }

    override fun setValue(value: Any?) {
        if (value != null && value is String) {
            editText!!.setText(value)
        }
    }

    override fun setError(error: String?) {
        // do nothing
    }
}
