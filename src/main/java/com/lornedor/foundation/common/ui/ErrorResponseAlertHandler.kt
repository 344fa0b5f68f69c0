/*
 * Observer callback that shows an ErrorResponse event's message and params in an error dialog,
 * once per event; a null message falls back to the unknown_error key.
 */
package com.lornedor.foundation.common.ui

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.data.network.entity.error.ErrorResponse

internal class ErrorResponseAlertHandler(private val activity: SBSFoundationBaseActivity) : (Event<*>) -> Unit {

    override fun invoke(event: Event<*>) {
        handleErrorResponseEvent(event)
    }

    fun handleErrorResponseEvent(event: Event<*>) {
        event.getContentIfNotHandled()?.also {
            activity.showErrorDialog((it as ErrorResponse).errorMessage ?: "unknown_error", it.params)
        }
    }
}
