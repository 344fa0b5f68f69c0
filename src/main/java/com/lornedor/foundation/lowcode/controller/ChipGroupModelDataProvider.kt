/*
 * Receives chip selection changes, keyed by action string and chip index.
 */
package com.lornedor.foundation.lowcode.controller

interface ChipGroupModelDataProvider {
    fun selectChip(action: String, index: Int)
    fun deselectChip(action: String, index: Int)
}
