package com.lornedor.foundation.confirmableoperations.configuration

import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint

import kotlin.collections.getValue

/**
 * Extensions to get endpoint url and its corresponding header version
 */

/**
 * Retrieve endpoint header version
 */
val Endpoint.endpointHeader: String
    get() = ConfirmableConfiguration.getInstance().endpoints.getValue(this).second


/**
 * Retrieve endpoint url
 */
val Endpoint.endpointUrl: String
    get() = ConfirmableConfiguration.getInstance().endpoints.getValue(this).first
