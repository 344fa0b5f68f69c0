/*
 * Declares a link button that holds no value and shows no errors; clicks are forwarded as an
 * ONCLICK event with a null payload.
 */
package com.lornedor.foundation.theme.ui.components

import android.view.View
import com.lornedor.foundation.R

class SBSFoundationLinkButton: SBSFoundationUIComponent(), View.OnClickListener {
    override fun getLayoutId() = R.layout.sbs_foundation_link_button

    override fun setError(error: String?) {
        return
    }

    override fun setValue(value: Any?) {
        return
    }

    override fun getValue(): Any? {
        return null
    }

    override fun onClick(v: View?) {
        dispatchEvent(EventType.ONCLICK, null)
    }
}
