/*
 * Derives an error event name from the process type.
 */
package com.lornedor.onboarding.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

class WorkflowStageErrorAnalyticsEventName(private val processType: String, private val tag: String?) :
    IAnalyticsEventName {

    override fun getEventName(): String {
        // For subscriptions, a null tag falls back to "subscription_error". Otherwise hyphens in
        // the tag become underscores, so "x-y" gives "x_y_error".
        return if (processType == "subscription") "${tag?.replace("-", "_") ?: "subscription"}_error"
        else "${processType}_error"
    }

}
