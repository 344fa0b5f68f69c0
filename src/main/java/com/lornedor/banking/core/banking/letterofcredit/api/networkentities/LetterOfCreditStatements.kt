/*
 * Holds one statement entry as Gson parses it from the statements response, with nullable mutable
 * fields. equals, hashCode and toString are written by hand over the same three fields so parsed
 * entries with equal values compare equal.
 */
package com.lornedor.banking.core.banking.letterofcredit.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.accounts.api.networkentities.StatementReference

class LetterOfCreditStatements {
    @SerializedName(value = "partnerIdentifier")
    var partnerIdentifier: String? = null
    @SerializedName(value = "statementReference")
    var statementReference: StatementReference? = null
    @SerializedName(value = "name")
    var name: String? = null


    /**
     * statementReference is compared with its own equals, so its class decides whether two
     * references match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is LetterOfCreditStatements) return false

        if (partnerIdentifier != other.partnerIdentifier) return false
        if (statementReference != other.statementReference) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Null fields count as 0; for example, with only name set to "a" the steps give 0, then 31*0+0
     * = 0, then 31*0+97 = 97.
     */
    override fun hashCode(): Int {
        var result = partnerIdentifier?.hashCode() ?: 0
        result = 31 * result + (statementReference?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LetterOfCreditStatements(partnerIdentifier=$partnerIdentifier, statementReference=$statementReference, name=$name)"
    }
}
