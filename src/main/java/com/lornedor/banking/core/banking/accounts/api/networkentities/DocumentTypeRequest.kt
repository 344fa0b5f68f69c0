/*
 * Request body holding one document type. The value is private, so outside code can only serialize
 * it through Gson or compare it, and equality and hash follow that string alone.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName

class DocumentTypeRequest(
        @SerializedName("documentType")
        private val documentType: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentTypeRequest) return false

        if (documentType != other.documentType) return false

        return true
    }

    override fun hashCode(): Int {
        return documentType.hashCode()
    }

    override fun toString(): String {
        return "DocumentTypeRequest(documentType=$documentType)"
    }

}
