/*
 * Gson model naming a form field and the list and item ids selected for it, all nullable.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class AddressDropdownSelectedValue(
    @SerializedName("field_name") val fieldName: String?,
    @SerializedName("item_id") val itemId: String?,
    @SerializedName("list_id") val listId: String?
)
