/*
 * Gson-mapped settings for a details list: title styling, an item template, an optional share
 * element, and texts for the normal and error panels.
 */
package com.lornedor.banking.core.banking.payees.entities.lowcode

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key "title" fills the property tile, and "title_label" fills titleLabel.
 */
data class DetailsListProps(
    @SerializedName("title")
    val tile: DetailsListTitle,
    @SerializedName("title_label")
    val titleLabel: String?,
    @SerializedName("item_template")
    val itemTemplate: DetailsItemTemplate,
    @SerializedName("bottom_label")
    val bottomLabel: String?,
    @SerializedName("share")
    val share: Share?,
    @SerializedName("normal_panel_text")
    val normalPanelText: String?,
    @SerializedName("error_panel_text")
    val errorPanelText: String?
) : Serializable
