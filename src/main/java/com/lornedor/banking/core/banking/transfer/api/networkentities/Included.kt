/*
 * One entry of an included section as mapped by Gson: an id and type plus attributes, using the
 * payment package's Attributes type, and relationships. Every field is nullable.
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes

import java.io.Serializable

data class Included(
        @SerializedName("id") var id: String?, @SerializedName("type") var type: String?,
        @SerializedName("attributes") var attributes: Attributes?, @SerializedName("relationships") var relationships: Relationships?
) : Serializable
