package com.lornedor.foundation.remoteconfig

import com.lornedor.foundation.common.data.Result

/**
 * Remote config manager for obtaining the necessary keys from the external services that provides the configs
 */
object RemoteConfigManager : RemoteConfigAdapter {

	/** Services that supports the remote config **/
	private val adapters: MutableSet<RemoteConfigAdapter> = mutableSetOf()

	/** Keys supported by the manager itself **/
	override val supportedKeys: Array<String> = arrayOf() //NONE

	fun register(service: RemoteConfigAdapter) {
		// The adapters are kept in a set, so one equal to an already registered adapter is not
		// added again.
		adapters.add(service)
	}

	override fun refreshFromMap(dataMap: Map<String, Any?>, forceRefresh: Boolean, onCompletion: (Result<Any?>) -> Unit) {
		// Each adapter supporting any key gets the whole map and the same callback, so
		// onCompletion may run several times or never.
		adapters.forEach { adapter ->
			if (dataMap.keys.any { adapter.supportsKey(it) }) {
				adapter.refreshFromMap(dataMap, forceRefresh, onCompletion)
			}
		}
	}

	/** Same as fetch. */
	fun fetchValue(key: String, forceRefresh: Boolean = false, onCompletion: (Result<Any>) -> Unit) =
		fetch(key, forceRefresh, onCompletion)

	/** Same as fetch. */
	fun fetchConfigValue(key: String, forceRefresh: Boolean = false, onCompletion: (Result<Any>) -> Unit) =
		fetch(key, forceRefresh, onCompletion)

	override fun fetch(key: String, forceRefresh: Boolean, onCompletion: (Result<Any>) -> Unit) {
		// With no supporting adapter onCompletion is never called; with several it is called once
		// by each.
		adapters.forEach { adapter -> if (adapter.supportsKey(key)) adapter.fetch(key, forceRefresh, onCompletion) }
	}

}
