/*
 * Pairs each product type string with the document type string that belongs to it.
 */
package com.lornedor.banking.core.banking.product.controller

enum class BankingProducts(
    val productType: String,
    val documentType: String
) {
    ACCOUNT("accounts","PROOF_OF_ACCOUNT"),
    LOANS("loans","LOAN_PAYMENT_SCHEDULE")
}
