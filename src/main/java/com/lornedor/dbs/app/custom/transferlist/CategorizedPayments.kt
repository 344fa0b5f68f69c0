/*
 * Holds payments listed under one category title; id defaults to a random UUID.
 */
package com.lornedor.dbs.app.custom.transferlist

import java.util.UUID

data class CategorizedPayments(
    val id: String = UUID.randomUUID().toString(),
    val categoryTitle: String, var paymentTypes: List<DisplayablePayment>
)
