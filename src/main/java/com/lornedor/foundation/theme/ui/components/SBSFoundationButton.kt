/*
 * Provides a button component that turns each click into an ONCLICK event with no payload through
 * dispatchEvent; it holds no value and ignores setValue and setError.
 */
package com.lornedor.foundation.theme.ui.components

import android.view.View
import com.lornedor.foundation.R

/**
 * SBS Foundation button.
 */
class SBSFoundationButton: SBSFoundationUIComponent(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.j

    override fun onClick(v: View?) {
        this.dispatchEvent(EventType.ONCLICK, null)
    }

    override fun setValue(value: Any?) {
        /*do nothing*/
    }

    override fun getValue() : Any? {
        return null
    }

    override fun setError(error: String?) {
        /*do nothing*/
    }
}
