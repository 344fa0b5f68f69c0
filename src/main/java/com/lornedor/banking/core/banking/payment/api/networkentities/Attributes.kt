package com.lornedor.banking.core.banking.payment.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.attributesprovider.validations.Validations
import java.io.Serializable

/**
 * All fields are nullable because any JSON key may be absent from the payload.
 */
data class Attributes(
    @SerializedName("api_key")
    val apiKey: String?,
    @SerializedName("default_value")
    val defaultValue: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("cx_editable")
    val editable: Boolean?,
    @SerializedName("category")
    val category: String?,
    @SerializedName("label")
    val label: String?,
    @SerializedName("required")
    val required: Boolean?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("formatter_regex")
    val formatterRegex: String?,
    @SerializedName("validations")
    val validations: Validations?,
    @SerializedName("selection_values")
    val selectionValues: List<SelectionValue>?
) : Serializable {

    /**
     * Find paired value of provided key.
     *
     * If 'value' is provided, the paired value will be the 'name'.
     * If 'name' is provided, the paired value will be the 'value'.
     * If no paired value could be found, 'null' is returned.
     */
    fun findPairedValue(identifier: String) =
        selectionValues?.firstOrNull { (it.name == identifier) || (it.value == identifier) }
            ?.let {
                // The first entry matching by either name or value wins. A name match returns that
                // entry's value, which may itself be null.
                when (it.name) {
                    identifier -> it.value
                    else -> if (it.value == identifier) it.name else null
                }
            }

    /**
     * Case-insensitive, so "standard" or "STANDARD" also count. A null category gives false.
     */
    fun isStandardCategory() = "Standard".equals(category, true)

    companion object {}
}
