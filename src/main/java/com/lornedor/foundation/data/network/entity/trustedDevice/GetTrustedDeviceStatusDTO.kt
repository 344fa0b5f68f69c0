/*
 * Gson reads one trusted-device record from the JSON "data" key; null if absent.
 */
package com.lornedor.foundation.data.network.entity.trustedDevice

import com.google.gson.annotations.SerializedName

data class GetTrustedDeviceStatusDTO(@SerializedName("data") val data: ResponseTrustedDevices.Data?)
