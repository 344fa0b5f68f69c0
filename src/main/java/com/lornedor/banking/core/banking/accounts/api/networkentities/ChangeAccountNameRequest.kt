/*
 * Gson maps these nested classes to the doubly wrapped rename body, so a request is built as
 * ChangeAccountNameRequest(RequestAccount(Data(Attributes(name)))); every level implements
 * java.io.Serializable, so the whole request is serializable.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Body of an account rename: {"data": {"data": {"attributes": {"name": ...}}}}.
 */
data class ChangeAccountNameRequest(
    @SerializedName("data") val data: RequestAccount
) : Serializable {

    data class RequestAccount(
        @SerializedName("data") val data: Data
    ) : Serializable {

        data class Data(
            @SerializedName("attributes") val attributes: Attributes
        ) : Serializable {

            data class Attributes(
                @SerializedName("name") val name: String
            ) : Serializable
        }
    }
}
