package com.lornedor.foundation.lowcode.view.documentpicker

import unnamed.SBSDocument

/**
 * Document Picker Item class, to hold the document picker data like cell label, subtitle, value and document
 */
open class DocumentPickerItem {
    /**
     * Cell label which holds document name
     */
    var name: String? = null
    /**
     * Cell subtitle which holds document subtitle
     */
    var subtitle: String? = null
    /**
     * Cell value
     */
    var value: String? = null
        private set
    /**
     * Cell identifier which holds document identifier
     */
    lateinit var documentIdentifier: String
    /**
     * Document details
     */
    var document: SBSDocument? = null
    /**
     * Document details list
     */
    var documents: MutableList<SBSDocument>? = null
        private set
    /**
     * Document picker item position
     */
    var position: Int? = null

    /**
     * The copy keeps the label fields and identifier, takes the given document, and leaves
     * documents and position unset; it throws if documentIdentifier was never assigned.
     */
    fun copyWithDocument(document: SBSDocument?): DocumentPickerItem {
        return DocumentPickerItem().also {
            it.name = name
            it.subtitle = subtitle
            it.value = value
            it.value = value
            it.documentIdentifier = documentIdentifier
            it.document = document
            it.documents = null
        }
    }

    fun updateDocuments(document: SBSDocument?, position: Int?) {
        var resultList = documents
        // A null document removes the entry at position when one exists there, and does nothing
        // without a position.
        if (document == null) {
            if (position != null) {
                if (resultList?.getOrNull(position) != null) {
                    resultList?.removeAt(position)
                }
            }
        } else {
            if (resultList == null) {
                // The list is created lazily on the first non-null document.
                resultList = ArrayList()
                documents = resultList
            }
            // A non-null document replaces the entry at position, so [a,b,c] with d at 1 gives
            // [a,d,c]; a position equal to the size appends, and one past it throws.
            if (position != null && resultList?.getOrNull(position) != null) {
                resultList?.removeAt(position)
            }
            if (position == null) {
                resultList?.add(document)
            } else {
                resultList?.add(position, document)
            }
        }
    }
}
