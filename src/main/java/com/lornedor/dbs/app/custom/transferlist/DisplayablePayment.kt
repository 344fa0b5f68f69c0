/*
 * Plain display data for one listed payment; description and category may be null.
 */
package com.lornedor.dbs.app.custom.transferlist

data class DisplayablePayment(
    val id: String,
    val label: String,
    val description: String?,
    val category: String?,
    val showDescription: Boolean
)
