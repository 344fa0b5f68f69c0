package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.MutableLiveData

interface CheckBoxStickyButtonActionDataProvider : StickyButtonActionDataProvider {
    fun getCheckBoxAction(): ActionCallback
    fun getCheckedState(): MutableLiveData<Boolean>
    /**
     * Null by default; setChecked below does nothing unless overridden.
     */
    fun getCheckBoxEnabled(): MutableLiveData<Boolean>? = null

    fun setChecked(isChecked: Boolean) {}
}
