package com.lornedor.components

/**
 * A component that UI tests can find by an accessibility identifier.
 */
interface SBSAccessibleComponent {
    fun setAccessibilityIdentifier(identifier: String?)
}
