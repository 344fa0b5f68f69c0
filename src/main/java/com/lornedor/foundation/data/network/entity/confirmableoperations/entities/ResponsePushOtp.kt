package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

/**
 * Returns the data id from current [ResponsePushOtpInfo].
 *
 * @return Data id string.
 */
fun ResponsePushOtpInfo.getDataId(): String = data.id
