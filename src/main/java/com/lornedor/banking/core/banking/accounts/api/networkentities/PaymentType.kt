/*
 * Constant set used as the type of the product payment_type field.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

enum class PaymentType {
    PAYMENT, FUTURE_PAYMENT, INSTANT_SEPA
}
