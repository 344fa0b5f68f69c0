/*
 * Gson model of one account goal, as returned by the create and update calls. Only name, category,
 * amount and endDate are readable from outside. id and accountId stay private but still take part
 * in equality, hashing and toString.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AccountGoalResponse : Serializable {

    @SerializedName("id")
    private lateinit var id: String

    @SerializedName("accountId")
    private lateinit var accountId: String

    @SerializedName("name")
    lateinit var name: String
        private set

    @SerializedName("category")
    lateinit var category: AccountGoalCategory
        private set

    @SerializedName("amount")
    lateinit var amount: AmountEntity
        private set

    @SerializedName("endDate")
    var endDate: String? = null
        private set

    /**
     * Every lateinit field must have been filled by deserialization on both objects, since reading
     * an unset one throws UninitializedPropertyAccessException. category and amount are compared
     * by value through their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AccountGoalResponse) {
            return false
        }

        if (id != other.id) {
            return false
        }
        if (accountId != other.accountId) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (category != other.category) {
            return false
        }
        if (amount != other.amount) {
            return false
        }
        if (endDate != other.endDate) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + accountId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + amount.hashCode()
        // endDate is the only nullable field, so it alone needs the null-to-0 fallback.
        result = 31 * result + (endDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AccountGoalResponse(id=$id, accountId=$accountId, name=$name, category=$category, amount=$amount, endDate=$endDate)"
    }
}
