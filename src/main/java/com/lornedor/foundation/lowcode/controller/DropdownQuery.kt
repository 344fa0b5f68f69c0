/*
 * Holds the list and field names identifying a dropdown query.
 */
package com.lornedor.foundation.lowcode.controller

data class DropdownQuery(
    val listId: String,
    val listName: String,
    val fieldName: String,
    val category: String
)
