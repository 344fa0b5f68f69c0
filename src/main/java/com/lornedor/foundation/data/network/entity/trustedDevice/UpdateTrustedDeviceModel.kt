/*
 * Holds a nullable device id and name as a Java-serializable value.
 */
package com.lornedor.foundation.data.network.entity.trustedDevice

import java.io.Serializable

data class UpdateTrustedDeviceModel(val deviceId: String?, val deviceName: String?) : Serializable
