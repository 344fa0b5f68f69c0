/*
 * Callbacks the checkbox view raises for link taps and check changes.
 */
package com.lornedor.foundation.lowcode.view.checkbox

interface CheckboxDataProvider {
    fun onLinkClick(extra: String?)

    fun onCheckChanged(isChecked: Boolean)
}
