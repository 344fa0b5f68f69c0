/*
 * Gson model pairing a document's creation date, name and status with a nested DocumentReference
 * carrying an id. Only documentReference is readable from outside; the other three fields serve
 * equals, hashCode and toString.
 */
package com.lornedor.banking.core.banking.accounts.api.networkentities

import com.google.gson.annotations.SerializedName

class DocumentReferenceData {

    /**
     * The document's creation date
     */
    @SerializedName("creationDate")
    private var creationDate: String? = null

    /**
     * Reference that will use the API designed to get the Document details
     */
    @SerializedName("documentReference")
    var documentReference: DocumentReference? = null
        private set

    /**
     * The document's name
     */
    @SerializedName("name")
    private var name: String? = null

    /**
     * The document's status
     */
    @SerializedName("status")
    private var status: String? = null

    /**
     * All four fields must match. documentReference goes through DocumentReference.equals, so two
     * separately parsed references with the same id count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocumentReferenceData) return false

        if (creationDate != other.creationDate) return false
        if (documentReference != other.documentReference) return false
        if (name != other.name) return false
        if (status != other.status) return false

        return true
    }

    /**
     * Null fields add 0, so an instance with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = creationDate?.hashCode() ?: 0
        result = 31 * result + (documentReference?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DocumentReferenceData(creationDate=$creationDate, documentReference=$documentReference, name=$name, status=$status)"
    }

    /**
     * Wraps the single id; equality and hash depend on that id alone, with a null id hashing to 0.
     */
    class DocumentReference {
        @SerializedName("id")
        var id: String? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DocumentReference) return false

            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            return id?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "DocumentReference(id=$id)"
        }
    }
}
