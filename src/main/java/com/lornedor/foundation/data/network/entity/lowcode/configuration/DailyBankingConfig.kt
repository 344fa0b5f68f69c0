/*
 * Holds four optional fetch sizes that Gson reads from camelCase keys. Each one is null when
 * absent, and all four are compared, hashed and printed field by field.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

import com.google.gson.annotations.SerializedName

class DailyBankingConfig(
    @SerializedName("accountsFetchSize") val accountsFetchSize: Int? = null,
    @SerializedName("allAccountsFetchSize") val allAccountsFetchSize: Int? = null,
    @SerializedName("loansFetchSize") val loansFetchSize: Int? = null,
    @SerializedName("termDepositsFetchSize") val termDepositsFetchSize: Int? = null
) {

    /**
     * The fields are checked in a different order from the constructor, but all four are checked.
     * hashCode uses the same four fields, so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DailyBankingConfig) return false
        if (accountsFetchSize != other.accountsFetchSize) return false
        if (termDepositsFetchSize != other.termDepositsFetchSize) return false
        if (loansFetchSize != other.loansFetchSize) return false
        if (allAccountsFetchSize != other.allAccountsFetchSize) return false
        return true
    }

    /**
     * An Int hashes to itself and null to 0. For example, accountsFetchSize = 10 with the rest
     * null gives 10 * 31^3 = 297910.
     */
    override fun hashCode(): Int {
        var result = accountsFetchSize?.hashCode() ?: 0
        result = 31 * result + (termDepositsFetchSize?.hashCode() ?: 0)
        result = 31 * result + (loansFetchSize?.hashCode() ?: 0)
        result = 31 * result + (allAccountsFetchSize?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DailyBankingConfig(accountsFetchSize=$accountsFetchSize, termDepositsFetchSize=$termDepositsFetchSize, loansFetchSize=$loansFetchSize, allAccountsFetchSize=$allAccountsFetchSize)"
    }
}
