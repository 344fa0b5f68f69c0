/*
 * Defines a callback that runs once an action completes and reports that action as text.
 */
package com.lornedor.onboarding.ui.documentpicker

interface OnActionDoneListener {

    fun onActionDone(action: String)
}
