package com.lornedor.foundation.confirmableoperations.configuration

import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint

/**
 * Class that holds all the necessary parameters to configure a confirmable endpoint
 */
class EndpointConfig(
    val endpoint: Endpoint,
    val url: String,
    val headerVerion: String
)
