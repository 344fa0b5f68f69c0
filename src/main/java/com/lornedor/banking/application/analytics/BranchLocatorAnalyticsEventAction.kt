package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventAction

/**
 * Represents different types of branch locator event actions.
 */
sealed class BranchLocatorAnalyticsEventAction(private val eventAction: String) : IAnalyticsEventAction {

    /**
     * View branch details
     */
    data object ViewBranchDetails : BranchLocatorAnalyticsEventAction("View branch details")

    /**
     * Gets the string representation of this action.
     *
     * @return The action name.
     */
    override fun getActionName(): String = eventAction
}
