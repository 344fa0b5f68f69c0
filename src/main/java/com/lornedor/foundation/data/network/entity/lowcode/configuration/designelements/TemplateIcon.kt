/*
 * Holds an icon value that Gson reads from the JSON key "icon"; the property is private, so only
 * code inside the class can read it.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName

data class TemplateIcon(
    @SerializedName("icon") private val icon: String
)
