package com.lornedor.foundation.remoteconfig

/**
 * Keys of the remote config entries
 */
enum class RemoteConfigKey(val value: String) {
	/**
	 * The constructor string is the remote config key, not the enum name.
	 */
	MIN_VERSION("min_version"),
	ATM_LOCATIONS("atm_locations_munich")
}
