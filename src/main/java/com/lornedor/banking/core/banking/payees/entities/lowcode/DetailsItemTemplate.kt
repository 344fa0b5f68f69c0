/*
 * Names, by Gson key, the TemplateRow that fills each slot of a details list item: a title, three
 * rows and an icon, each nullable.
 */
package com.lornedor.banking.core.banking.payees.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

import java.io.Serializable

data class DetailsItemTemplate(
    @SerializedName("title")
    val title: TemplateRow?,
    @SerializedName("row1")
    val row1: TemplateRow?,
    @SerializedName("row2")
    val row2: TemplateRow?,
    @SerializedName("row3")
    val row3: TemplateRow?,
    @SerializedName("icon")
    val icon: TemplateRow?
) : Serializable
