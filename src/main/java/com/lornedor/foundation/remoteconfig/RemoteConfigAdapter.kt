package com.lornedor.foundation.remoteconfig

import com.lornedor.foundation.common.data.Result

/** Contract for the remote config adapter want to access and fetch data through an identifier (key) */
interface RemoteConfigAdapter {


	/**
	 * Only adapters that list a key here are routed fetch and refresh calls for it by the manager.
	 */
	public val supportedKeys: Array<String>

	/** Check if a given key is supported by the manager**/
	fun supportsKey(key: String): Boolean {
		// The key must match exactly, including case.
		return supportedKeys.contains(key)
	}

	/**
	 * Refresh entries from a map (could be delivered from an external reference, e.g. Firebase)
	 * @param dataMap mixed data containing the config data
	 * @param forceRefresh if true and data was republished, the new data will be transmitted, regardless of any options concerning default values
	 * @param onCompletion callback with the requested data (as result)
	 */
	fun refreshFromMap(dataMap: Map<String, Any?>, forceRefresh: Boolean, onCompletion: (Result<Any?>) -> Unit)

	/**
	 * SDK functionality to help retrieve remote config data when the user needs to
	 * @param key the identifier of configured data
	 * @param forceRefresh if true and data was republished, the new data will be transmitted, regardless of any options concerning default values
	 * @param onCompletion callback with the requested data
	 */
	fun fetch(key: String, forceRefresh: Boolean = false, onCompletion: (Result<Any>) -> Unit)

}
