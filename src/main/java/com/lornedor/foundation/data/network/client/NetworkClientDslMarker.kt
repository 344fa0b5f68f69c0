/*
 * Marks the DSL builder classes so an inner block cannot implicitly call an outer builder's
 * methods.
 */
package com.lornedor.foundation.data.network.client

@DslMarker
annotation class NetworkClientDslMarker
