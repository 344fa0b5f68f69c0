/*
 * Observer callback that reads each unhandled event as a Boolean and shows the activity's loading
 * view for true or hides it for false.
 */
package com.lornedor.foundation.common.ui

import com.lornedor.foundation.common.Event

internal class LoadingHandler(private val activity: SBSFoundationBaseActivity): (Event<*>) -> Unit {

    override fun invoke(event: Event<*>) {
        handleLoadingEvent(event)
    }

    fun handleLoadingEvent(event: Event<*>) {
        event.getContentIfNotHandled()?.also {
            if (it as Boolean) activity.showLoading() else activity.hideLoading()
        }
    }
}
