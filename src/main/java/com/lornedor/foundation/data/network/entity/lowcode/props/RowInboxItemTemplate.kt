/*
 * Describes one item template of an inbox-style row as Gson reads it from JSON, where each
 * @SerializedName key, not the Kotlin name, picks the value. Every property is nullable, so any
 * key may be missing.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

/**
 * Two properties differ from their keys: startTitle reads "title" and circleImageColor reads
 * "startCircleColor". Renaming a property does not change which key it reads.
 */
data class RowInboxItemTemplate(
    @SerializedName("title")
    val startTitle: TemplateRow?,
    @SerializedName("description")
    val description: TemplateRow?,
    @SerializedName("startImage")
    val startImage: String?,
    @SerializedName("startImageColor")
    val startImageColor: String?,
    @SerializedName("endTitle")
    val endTitle: TemplateRow?,
    @SerializedName("endImage")
    val endImage: String?,
    @SerializedName("inset")
    val inset: Boolean?,
    @SerializedName("divider")
    val divider: Boolean?,
    @SerializedName("border")
    val border: Boolean?,
    @SerializedName("rowSeparatorSpacer")
    val rowSeparatorSpacer: Boolean?,
    @SerializedName("descriptionMaxLines")
    val descriptionMaxLines: Int?,
    @SerializedName("startCircleColor")
    val circleImageColor: String?,
): Serializable
