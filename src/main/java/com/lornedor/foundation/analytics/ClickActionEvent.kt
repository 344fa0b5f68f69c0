/*
 * Sends a click as an ActionEvent whose properties always carry a "click_type" entry taken from
 * the given ClickType.
 */
package com.lornedor.foundation.analytics

/**
 * The click_type pair is added last, so it replaces any click_type key in additionalProperties;
 * with null properties it is the only entry.
 */
class ClickActionEvent(eventName: IAnalyticsEventName,
                       category: IAnalyticsCategory,
                       clickType: ClickType,
                       eventAction: IAnalyticsEventAction? = null,
                       additionalProperties: Map<String, Any?>? = null) :
    ActionEvent(
        eventName,
        category,
        eventAction,
        additionalProperties?.plus(mapOf <String, Any?>("click_type" to clickType.value))
            ?: mapOf("click_type" to clickType.value))
