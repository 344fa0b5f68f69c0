/*
 * Holds one country entry that Gson fills from the dial_code, code and name keys, as an
 * AutoCompleteItem. Equality, hashing and the text form use all three fields.
 */
package com.lornedor.foundation.data.network.entity.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.components.model.AutoCompleteItem

class CountryItem(
    @SerializedName("dial_code") private val dialCode: String,
    @SerializedName("code") val code: String,
    @SerializedName("name") val name: String,
) : AutoCompleteItem() {

    /**
     * Two items are equal only when dial code, code and name all match, so the private dialCode
     * still counts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CountryItem) return false
        if (dialCode != other.dialCode) return false
        if (code != other.code) return false
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        var result = dialCode.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "CountryItem(dialCode=$dialCode, code=$code, name=$name)"
    }
}
