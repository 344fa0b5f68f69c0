/*
 * The base type for analytics events: each gives a name and turns its data into a Bundle.
 */
package com.lornedor.foundation.analytics

import android.os.Bundle

abstract class AnalyticsEvent {
    abstract fun getEventName(): IAnalyticsEventName

    abstract fun toBundle(): Bundle
}
