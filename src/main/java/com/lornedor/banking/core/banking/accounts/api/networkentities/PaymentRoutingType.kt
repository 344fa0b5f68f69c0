/*
 * Fixed set of routing kinds a product can list under routing_types.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

enum class PaymentRoutingType {
    SEPA, P2P, INTERNAL, SCT_INST
}
