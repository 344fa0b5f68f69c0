/*
 * Decides whether a menu action is custom, from its type and value or from its first mapping.
 */
@file:JvmName("SBSMenuActionKt")

package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

/**
 * Check if menu action is custom
 */
fun SBSMenuAction.isCustomMenuAction(): Boolean {
    // Only the first mapping and its first field are read; a null or empty list gives null here.
    val mapping = mappings?.firstOrNull()
    val firstField = mapping?.fields?.firstOrNull()
    // && binds tighter than ||: type custom with value my_custom passes; otherwise a first field
    // of type IMAGE whose value contains custom passes, and a null field gives false.
    return type == "custom" && value.contains("custom") ||
            firstField?.let {
                it.type == ValueType.IMAGE && it.value.contains("custom")
            } ?: false

}
