package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Model for a Chequebook Order Request
 *
 */
class OrderChequebookRequest(
        @SerializedName("deliveryType") private val deliveryType: String
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderChequebookRequest) return false

        if (deliveryType != other.deliveryType) return false

        return true
    }

    override fun hashCode(): Int {
        return deliveryType.hashCode()
    }

    override fun toString(): String {
        return "OrderChequebookRequest(deliveryType=$deliveryType)"
    }

    /**
     * build returns null until a delivery type is set.
     */
    class Builder {

        /**
         * Type of chequebook delivery. At least this value has to be present
         */
        private var deliveryType: String? = null

        /**
         * Builds an [OrderChequebookRequest] from all set parameters.
         *
         * @return the OrderChequebookRequest, or null if no delivery type is set
         */
        fun build(): OrderChequebookRequest? {
            return if (deliveryType != null)
                // A mutable property cannot be smart cast, so the non-null assertion repeats the
                // check above.
                OrderChequebookRequest(deliveryType!!)
            else null
        }

        /**
         * Sets the type of chequebook delivery.
         *
         * @param deliveryType the type of chequebook delivery
         */
        fun setDeliveryType(deliveryType: String?) {
            // Passing null clears a previously set type, and build then returns null again.
            this.deliveryType = deliveryType
        }
    }
}
