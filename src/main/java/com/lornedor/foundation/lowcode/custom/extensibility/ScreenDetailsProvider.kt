package com.lornedor.foundation.lowcode.custom.extensibility

/**
 * A parent interface for providing the details of a screen as a `Map<String, Any>`.
 */
interface ScreenDetailsProvider {
	/**
	 * Provides the details of the screen as a `Map<String, Any>`.
	 * @return A Map containing key-value pairs of the screen details.
	 */
	val details: Map<String, Any>
}
