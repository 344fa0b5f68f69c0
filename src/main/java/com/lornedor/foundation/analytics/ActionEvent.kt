/*
 * An analytics event built from a name, a category, an optional action and optional extra
 * key-value pairs, which toBundle flattens into a Bundle.
 */
package com.lornedor.foundation.analytics

import android.os.Bundle
import com.lornedor.foundation.common.utils.putValue

/**
 * JvmOverloads gives Java callers constructors that leave out the two optional trailing
 * parameters.
 */
open class ActionEvent @JvmOverloads constructor(private val eventName: IAnalyticsEventName,
                                                 private val category: IAnalyticsCategory,
                                                 private val eventAction: IAnalyticsEventAction? = null,
                                                 private val additionalProperties: Map<String, Any?>? = null) : AnalyticsEvent() {

    override fun getEventName(): IAnalyticsEventName {
        return eventName
    }

    override fun toBundle(): Bundle {
        return Bundle().apply {
            putString("category", category.getCategoryName())
            putString("sub_category", category.getSubCategory().getSubCategoryName())
            // With no action, the key is still written, with a null value.
            putString("event_action", eventAction?.getActionName())

            // The extra pairs go in after the fixed keys, so an extra entry named "category",
            // "sub_category" or "event_action" overwrites that key.
            additionalProperties?.forEach { entry ->
                putValue(entry.key, entry.value)
            }
        }
    }

}
