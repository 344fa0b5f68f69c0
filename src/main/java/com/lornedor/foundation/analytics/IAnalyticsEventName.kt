/*
 * Supplies an event's name; implementations may return null.
 */
package com.lornedor.foundation.analytics

interface IAnalyticsEventName {
    fun getEventName(): String?
}
