/*
 * Sends an ActionEvent that always carries a "screen_type" entry. It is added last, so it replaces
 * any screen_type key passed in; with null properties it is the only entry.
 */
package com.lornedor.foundation.analytics

class ScreenTypeEvent(eventName: IAnalyticsEventName,
                      category: IAnalyticsCategory,
                      screenType: ScreenType,
                      eventAction: IAnalyticsEventAction? = null,
                      additionalProperties: Map<String, Any?>? = null) : ActionEvent(eventName, category, eventAction,
    additionalProperties?.plus(mapOf("screen_type" to screenType.value))
        ?: mapOf("screen_type" to screenType.value))
