/*
 * Reports a screen view under the fixed ScreenView event name, as a Bundle that holds the given
 * name under both screen_name and screen_class.
 */
package com.lornedor.foundation.analytics

import android.os.Bundle

class ScreenViewEvent(private val screenName: String): AnalyticsEvent() {

    override fun getEventName(): IAnalyticsEventName = AnalyticsEventName.ScreenView

    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("screen_name", screenName)
        bundle.putString("screen_class", screenName)
        return bundle
    }
}
