/*
 * Sets up an inbox-style row: an optional header and the template that each item follows.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

/**
 * Keys mix snake_case and camelCase. headerTemplate is filled from "headerAccessories", and
 * itemTemplate is the one non-nullable property.
 */
data class RowInboxProps(
    @SerializedName("header_title")
    val headerTitle: String?,
    @SerializedName("headerAccessories")
    val headerTemplate: TemplateRow?,
    @SerializedName("item_template")
    val itemTemplate: RowInboxItemTemplate,
): Serializable
