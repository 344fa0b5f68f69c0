package com.lornedor.foundation.lowcode.custom.extensibility

internal fun isCustomActionType(actionType: String): Boolean {
	// Case-insensitive substring match, so "CUSTOM_ACTION_x" and "my_custom_action" both qualify.
	return actionType.contains("custom_action", true)
}
