package com.lornedor.foundation.lowcode.view

import android.view.View

/**
 * One design element ready to be turned into its view.
 */
fun interface SBSViewModel {
    fun createView(): View?
}
