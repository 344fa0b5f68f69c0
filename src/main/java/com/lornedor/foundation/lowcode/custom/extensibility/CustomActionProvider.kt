package com.lornedor.foundation.lowcode.custom.extensibility

import android.content.Context

/**
 * A provider for executing custom actions within the LowCode framework.
 *
 * Implement this interface to define custom action types and provide logic for executing them.
 * The provider is responsible for handling action references and executing the appropriate logic.
 */
interface CustomActionProvider {
	/**
	 * An array of custom action type strings supported by this provider.
	 */
	fun getActionTypes(): Array<String>

	/**
	 * Executes the custom action identified by the given reference.
	 *
	 * @param reference A unique identifier for the action to be executed.
	 * @param context The Android context in which the action is executed.
	 * @param screenDataProvider Provides the details of the current screen.
	 * @param webViewTitle An optional title associated with the action, if applicable.
	 */
	fun execute(
		reference: String,
		context: Context,
		screenDataProvider: ScreenDetailsProvider?,
		webViewTitle: String? = null
	)
}

/**
 * The action types the provider handles, read as a property.
 */
val CustomActionProvider.actionTypes: Array<String>
	get() = getActionTypes()
