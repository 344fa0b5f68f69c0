package com.lornedor.foundation.lowcode.view.documentpicker

import unnamed.SBSDocument

/**
 * Document Picker Callback interface, to trigger callback to its caller
 */
internal interface DocumentPickerView {
    fun showDocuments(documentPickerList: List<DocumentPickerItem>?)
    fun setVisibility(visibility: Int)
    /**
     * The parameters have the same shape as DocumentPickerItem.updateDocuments plus an identifier,
     * and all three may be null.
     */
    fun updateDocument(identifier: String?, document: SBSDocument?, position: Int?)

    val documentPickerValue: Any?
}
