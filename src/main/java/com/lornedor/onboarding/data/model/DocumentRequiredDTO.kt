/*
 * Describes which document types an address type accepts and turns those types into document
 * picker items.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem

class DocumentRequiredDTO(
    @SerializedName("address_type") val addressType: String? = null,
    @SerializedName("document_types") private val documentTypes: ArrayList<String>? = null,
    @SerializedName("minimum_document_types") val minimumDocumentTypes: Int? = null,
    @SerializedName("maxDocumentCountAllowed") var maxDocumentCountAllowed: Int? = null
) {

    /**
     * Returns null when no document types arrived. Each type string X becomes an item named
     * address_info_document_X, with X as subtitle and identifier. Every item gets the current
     * maxDocumentCountAllowed, possibly null, as its position.
     */
    fun toDocumentPickerItems(): List<DocumentPickerItem>? = documentTypes?.map {
        val item = DocumentPickerItem()
        item.name = "address_info_document_$it"
        item.subtitle = it
        item.documentIdentifier = it
        item.position = maxDocumentCountAllowed
        item
    }

}
