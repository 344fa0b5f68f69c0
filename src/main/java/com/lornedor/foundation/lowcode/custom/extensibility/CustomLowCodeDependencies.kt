/*
 * Bundles optional custom action and view hooks; isCustomActionType matches any type containing
 * "custom_action", ignoring case.
 */
package com.lornedor.foundation.lowcode.custom.extensibility

class CustomLowCodeDependencies(
	val actionProvider: CustomActionProvider?,
	val viewFactory: CustomViewFactory?,
)

internal fun isCustomActionType(actionType: String): Boolean {
	return actionType.contains("custom_action", true)
}
