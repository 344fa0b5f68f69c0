/*
 * Observer callback that shows each error event's String content in an error dialog once; events
 * already handled are skipped.
 */
package com.lornedor.foundation.common.ui

import com.lornedor.foundation.common.Event

internal class ErrorAlertHandler(private val activity: SBSFoundationBaseActivity) : (Event<*>) -> Unit {

    override fun invoke(event: Event<*>) {
        handleErrorEvent(event)
    }

    fun handleErrorEvent(event: Event<*>) {
        event.getContentIfNotHandled()?.also {
            activity.showErrorDialog(it as String)
        }
    }
}
