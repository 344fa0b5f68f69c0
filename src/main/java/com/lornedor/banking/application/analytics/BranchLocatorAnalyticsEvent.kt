package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

/**
 * Represents different types of branch locator events.
 */
sealed class BranchLocatorAnalyticsEvent(override val eventName: String) : IAnalyticsEventName {

    /**
     * View branch details
     */
    data object ViewBranchDetails : BranchLocatorAnalyticsEvent("view_branch_details")
}
