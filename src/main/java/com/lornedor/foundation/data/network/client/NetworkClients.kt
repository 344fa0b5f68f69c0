/*
 * A list that the DSL fills with clients. Each add method runs the caller's block on a fresh
 * ClientBuilder, builds it with a fixed NetworkClientManager.CLIENT id and appends it, so the four
 * methods differ only in that id.
 */
package com.lornedor.foundation.data.network.client

import com.lornedor.foundation.data.network.entity.client.NetworkClient

@NetworkClientDslMarker
class NetworkClients : ArrayList<NetworkClient>() {

    /**
     * Calling an add method twice appends two clients with the same id, and nothing here checks
     * for duplicates.
     */
    fun addApi(clientBuilder: ClientBuilder.() -> Unit) {
        val client = ClientBuilder().apply(clientBuilder).build(NetworkClientManager.CLIENT.API)
        add(client)
    }

    fun addAuth(clientBuilder: ClientBuilder.() -> Unit) {
        val client = ClientBuilder().apply(clientBuilder).build(NetworkClientManager.CLIENT.AUTH)
        add(client)
    }

    fun addApiCards(clientBuilder: ClientBuilder.() -> Unit) {
        val client = ClientBuilder().apply(clientBuilder).build(NetworkClientManager.CLIENT.API_CARDS)
        add(client)
    }

    fun addApiWithoutRedirection(clientBuilder: ClientBuilder.() -> Unit) {
        val client = ClientBuilder().apply(clientBuilder).build(NetworkClientManager.CLIENT.API_WITHOUT_REDIRECTION)
        add(client)
    }
}
