/*
 * Main resource of a payment details reply, with an id, a type and an untyped attributes map. Its
 * relationships field defaults to a new Relationships instance rather than null when no argument
 * is given.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentsDetailsResponseData(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("attributes")
    var attributes: Map<String, Any>? = null,

    @SerializedName("relationships")
    var relationships: Relationships? = Relationships()

) : Serializable
