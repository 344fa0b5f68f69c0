/*
 * Holds nine required, unchecked String values; as a data class, instances compare by value and
 * support copy.
 */
package com.lornedor.foundation.config.domain.entities

data class SBSFoundationThemeButtonColors(
    val background: String,
    val text: String,
    val primary: String,
    val border: String,
    val hover: String,
    val disabled: String,
    val focus: String,
    val pressed: String,
    val selected: String,
)
