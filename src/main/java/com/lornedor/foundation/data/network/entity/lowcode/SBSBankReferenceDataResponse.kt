/*
 * Holds one reference-data item that Gson reads from item_name and item_id, and turns it into a
 * JSON string that also carries a field name and a list id passed in by the caller. Equality and
 * hashing use only the two item fields.
 */
package com.lornedor.foundation.data.network.entity.lowcode

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class SBSBankReferenceDataResponse(
    @SerializedName("item_name") val itemName: String? = null,
    @SerializedName("item_id") val itemId: String? = null
) {

    /**
     * Builds a new JSONObject on each call. A null itemId or itemName leaves its key out, because
     * JSONObject.put removes a key when given null.
     */
    fun toJson(fieldName: String, listId: String): String {
        return JSONObject().apply {
            put(JSON_KEY_FIELD_NAME, fieldName)
            put(JSON_KEY_ITEM_ID, itemId)
            put(JSON_KEY_LIST_ID, listId)
            put(JSON_KEY_ITEM_NAME, itemName)
        }.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SBSBankReferenceDataResponse) return false

        if (itemName != other.itemName) return false
        if (itemId != other.itemId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = itemName?.hashCode() ?: 0
        result = 31 * result + (itemId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SBSBankReferenceDataResponse(itemName=$itemName, itemId=$itemId)"
    }

    companion object {
        private const val JSON_KEY_FIELD_NAME = "field_name"
        private const val JSON_KEY_ITEM_ID = "item_id"
        private const val JSON_KEY_LIST_ID = "list_id"
        private const val JSON_KEY_ITEM_NAME = "item_name"
    }
}
