package com.lornedor.foundation.data.network.entity.trustedDevice

import com.google.gson.annotations.SerializedName

/**
 * Body of a trusted device update (JSON:API): the device's new name.
 */
data class RequestUpdateTrustedDevice(@SerializedName("data") val data: Data) {

    constructor(deviceName: String?) : this(Data(Attributes(deviceName)))

    data class Data(@SerializedName("attributes") val attributes: Attributes)

    data class Attributes(@SerializedName("name") val name: String?)
}
