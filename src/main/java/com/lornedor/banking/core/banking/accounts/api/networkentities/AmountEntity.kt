package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Model for a monetary amount.
 */

class AmountEntity(
        /**
         * Currency of the amount
         */
        @SerializedName("currency") val currency: String,
        /**
         * Monetary, currency or fund quantity of the amount in the specified currency.
         */
        @SerializedName("value") val value: Double
) : Serializable {

        /** The value under the names the goal and balance code read it by. */
        @get:JsonIgnore
        val amount: Double get() = value

        @get:JsonIgnore
        val amountValue: Double get() = value

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is AmountEntity) return false

                if (currency != other.currency) return false
                // compareTo is used instead of == so that NaN equals NaN and 0.0 stays distinct
                // from -0.0.
                if (value.compareTo(other.value) != 0) return false

                return true
        }

        override fun hashCode(): Int {
                var result = currency.hashCode()
                // Equal currency and value always hash alike, because Double.hashCode follows the
                // same bit-level rule as compareTo.
                result = 31 * result + value.hashCode()
                return result
        }

        override fun toString(): String {
                return "AmountEntity(currency=$currency, value=$value)"
        }
}
