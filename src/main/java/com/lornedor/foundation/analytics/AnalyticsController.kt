/*
 * Sends events to whichever analytics manager SBSFoundation currently resolves, read again on each
 * call.
 */
package com.lornedor.foundation.analytics

import com.lornedor.foundation.SBSFoundation

class AnalyticsController {

    fun trackEvent(analyticsEvent: AnalyticsEvent) = SBSFoundation.analyticsManager.trackEvent(analyticsEvent)

}
