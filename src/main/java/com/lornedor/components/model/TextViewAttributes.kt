package com.lornedor.components.model

/**
 * This is model for TextView
 *
 * @param text
 * @param color
 * @param typography
 * @param maxLines
 * @param accessibilityIdentifier
 */
data class TextViewAttributes(
    val text: String? = null,
    val color: Int? = null,
    val typography: String? = null,
    val maxLines: Int? = null,
    val accessibilityIdentifier: String? = null
)
