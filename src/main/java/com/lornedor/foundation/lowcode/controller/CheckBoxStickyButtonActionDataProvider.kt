/*
 * Extends sticky-button data with checkbox hooks; every member defaults to null or a no-op, so
 * implementers override only what their screen uses.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.lowcode.view.stickybutton.SBSTextStyler

interface CheckBoxStickyButtonActionDataProvider : StickyButtonActionDataProvider {
    fun getCheckBoxTextAction(): ActionCallback? = null
    fun getCheckBoxTextStylerLiveData(): MutableLiveData<SBSTextStyler>? = null
    fun getTopButtonEnableObserver(): MutableLiveData<Boolean>? = null

    fun setChecked(isChecked: Boolean) {}
}
