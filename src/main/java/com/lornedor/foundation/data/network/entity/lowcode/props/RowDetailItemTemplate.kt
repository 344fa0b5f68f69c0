/*
 * Describes the single template for a row detail list's items, and every field is nullable, so any
 * key may be missing from the JSON.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

/**
 * The start and end sides take TemplateRow values and image strings, while the Boolean flags stay
 * null rather than false when unset, so each reader must choose its own default.
 */
data class RowDetailItemTemplate(
    @SerializedName("startTitle") val startTitle: TemplateRow?,
    @SerializedName("startDescription") val startDescription: TemplateRow?,
    @SerializedName("startImage") val startImage: String?,
    @SerializedName("startImageColor") val startImageColor: String?,
    @SerializedName("endTitle") val endTitle: TemplateRow?,
    @SerializedName("endImage") val endImage: String?,
    @SerializedName("endToggle") val endToggle: Boolean?,
    @SerializedName("inset") val inset: Boolean?,
    @SerializedName("rowSeparatorSpacer") val rowSeparatorSpacer: Boolean?,
    @SerializedName("startSubDescription") val startSubDescription: TemplateRow?,
    @SerializedName("divider") val divider: Boolean?,
    @SerializedName("border") val border: Boolean?
) : Serializable
