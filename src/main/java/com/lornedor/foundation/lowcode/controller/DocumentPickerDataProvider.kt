/*
 * Feeds a document picker its items and receives its selections and document count changes;
 * identifier names the picker.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import unnamed.SBSDocument

interface DocumentPickerDataProvider {

    val identifier: String

    fun onDocumentSelected(identifier: String?, document: SBSDocument?, position: Int?)

    fun onDocumentCountChanged(count: Int)

    fun getDocuments(): List<DocumentPickerItem>?
}
