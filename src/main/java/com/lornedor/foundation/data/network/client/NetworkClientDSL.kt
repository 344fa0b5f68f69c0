/*
 * Entry points of the client DSL. buildClients runs the caller's block on a fresh
 * NetworkClientsBuilder and returns its list, and createConverterFactory builds a JSON:API
 * converter from a new object mapper.
 */
package com.lornedor.foundation.data.network.client

import com.github.jasminb.jsonapi.retrofit.JSONAPIConverterFactory
import com.lornedor.foundation.data.network.entity.client.NetworkClient

/**
 * A null class list is what ClientBuilder passes by default.
 */
fun createConverterFactory(jsonApiClasses: List<Class<*>>?): JSONAPIConverterFactory =
    NetworkClientConfiguration.createConverterFactory(
        NetworkClientConfiguration.createObjectMapper(),
        jsonApiClasses
    )

fun buildClients(clients: NetworkClientsBuilder.() -> Unit): ArrayList<NetworkClient> {
    val builder = NetworkClientsBuilder()
    builder.clients()
    return builder.build()
}
