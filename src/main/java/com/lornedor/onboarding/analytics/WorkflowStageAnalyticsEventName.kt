/*
 * Joins the process type and stage name with an underscore, so "a" and "b" give "a_b".
 */
package com.lornedor.onboarding.analytics

import com.lornedor.foundation.analytics.IAnalyticsEventName

class WorkflowStageAnalyticsEventName(private val stageName: String, private val processType: String) :
    IAnalyticsEventName {

    override fun getEventName(): String? = "${processType}_${stageName}"

}
