/*
 * Gson model of one account statement. name, startDate, endDate and statementReference are
 * readable from outside, while status and creationDate are private and reach callers only through
 * equals, hashCode and toString. Every field is nullable and defaults to null, so JSON that lacks
 * any key still yields an object.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Account Statement related data
 *
 */
class AccountStatement : Serializable {

    /**
     * The name of the statement
     */
    @SerializedName("name")
    var name: String? = null
        private set

    /**
     * The status of the statement
     */
    @SerializedName("status")
    private var status: String? = null

    /**
     * The creation date of the statement
     */
    @SerializedName("creationDate")
    private var creationDate: String? = null

    /**
     * The start date of the statement
     */
    @SerializedName("startDate")
    var startDate: String? = null
        private set

    /**
     * The end date of the statement
     */
    @SerializedName("endDate")
    var endDate: String? = null
        private set

    /**
     * The reference for the statement
     */
    @SerializedName("statementReference")
    var statementReference: StatementReference? = null
        private set

    /**
     * Two statements are equal only when all six fields match, including the private ones, with
     * statementReference compared through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountStatement) return false

        if (name != other.name) return false
        if (status != other.status) return false
        if (creationDate != other.creationDate) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (statementReference != other.statementReference) return false

        return true
    }

    /**
     * Each null field counts as 0, so an all-null statement hashes to 0; with only name set, the
     * result is name.hashCode() multiplied by 31 five times.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (creationDate?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + (statementReference?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountStatement(name=$name, status=$status, creationDate=$creationDate, " +
                "startDate=$startDate, endDate=$endDate, statementReference=$statementReference)"
    }


}
