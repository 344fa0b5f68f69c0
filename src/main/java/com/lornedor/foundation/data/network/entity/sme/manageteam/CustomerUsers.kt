/*
 * Holds a business customer's team as one serializable value: its users, each with the roles
 * assigned, and its open invitations. Both lists default to empty rather than null.
 */
package com.lornedor.foundation.data.network.entity.sme.manageteam

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The team of a business customer: its users and the invitations still open.
 */
data class CustomerUsers(
    @SerializedName("users")
    val users: List<User> = emptyList(),
    @SerializedName("invitations")
    val invitations: List<Invitation> = emptyList()
) : Serializable {

    /**
     * A user's id and names may be null, but roles defaults to an empty list.
     */
    data class User(
        @SerializedName("user_id")
        val userId: String? = null,
        @SerializedName("first_name")
        val firstName: String? = null,
        @SerializedName("last_name")
        val lastName: String? = null,
        @SerializedName("roles")
        val roles: List<Role> = emptyList()
    ) : Serializable

    /**
     * Unlike User, uid and status are non-null and default to empty strings. The expiry date stays
     * a string.
     */
    data class Invitation(
        @SerializedName("uid")
        val uid: String = "",
        @SerializedName("first_name")
        val firstName: String? = null,
        @SerializedName("last_name")
        val lastName: String? = null,
        @SerializedName("status")
        val status: String = "",
        /** yyyy-MM-dd */
        @SerializedName("invitation_date_expiry")
        val invitationDateExpiry: String? = null
    ) : Serializable

    /**
     * A role's id, name and label are all optional strings.
     */
    data class Role(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("label")
        val label: String? = null
    ) : Serializable {

        /**
         * Maps each known role to the lowercase name string it is stored under.
         */
        enum class RoleTypes(val roleName: String) {
            OWNER("owner"),
        }
    }
}
