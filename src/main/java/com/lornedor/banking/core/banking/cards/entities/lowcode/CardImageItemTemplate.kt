/*
 * Gson-mapped card image template with two required rows, read from the JSON keys "row1" and
 * "row2".
 */
package com.lornedor.banking.core.banking.cards.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

data class CardImageItemTemplate(
    @SerializedName("row1")
    val row1: TemplateRow,
    @SerializedName("row2")
    val row2: TemplateRow
)
