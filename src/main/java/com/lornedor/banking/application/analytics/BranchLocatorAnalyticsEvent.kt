package com.lornedor.banking.application.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

/**
 * Represents different types of branch locator events.
 */
sealed class BranchLocatorAnalyticsEvent(private val eventName: String) : IAnalyticsEventName {
    override fun getEventName(): String = eventName


    /**
     * View branch details
     */
    data object ViewBranchDetails : BranchLocatorAnalyticsEvent("view_branch_details")
}
