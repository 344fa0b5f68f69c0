/*
 * Action label for a dynamic workflow stage, returned as the unchanged stage name.
 */
package com.lornedor.onboarding.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventAction

class WorkflowStageAnalyticsEventAction(private val stageName: String) : IAnalyticsEventAction {

    override fun getActionName(): String? = stageName
}
