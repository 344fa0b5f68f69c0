/*
 * Supplies an event's action name, which may be null.
 */
package com.lornedor.foundation.analytics

interface IAnalyticsEventAction {
    fun getActionName(): String?
}
