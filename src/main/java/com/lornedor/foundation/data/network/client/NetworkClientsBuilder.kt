/*
 * Gathers the clients from every addClients block in call order. build returns a new ArrayList
 * copy, so later addClients calls do not change lists that were already returned.
 */
package com.lornedor.foundation.data.network.client

import com.lornedor.foundation.data.network.entity.client.NetworkClient

@NetworkClientDslMarker
class NetworkClientsBuilder {
    private val clients: MutableList<NetworkClient> = mutableListOf()

    fun addClients(
        networkClientsList: NetworkClients.() -> Unit
    ) {
        clients.addAll(NetworkClients().apply(networkClientsList))
    }

    fun build() = ArrayList(clients)
}
