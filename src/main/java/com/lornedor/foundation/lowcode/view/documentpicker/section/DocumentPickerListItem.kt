package com.lornedor.foundation.lowcode.view.documentpicker.section

/**
 * One row of a document list: the document type's labels and identifier, and whether the row
 * stands for a picked document (its label then gets the document's number).
 */
data class DocumentPickerListItem(
    val name: String?,
    val subtitle: String?,
    val value: String?,
    val documentIdentifier: String,
    val isDocumentSelected: Boolean = false
)
