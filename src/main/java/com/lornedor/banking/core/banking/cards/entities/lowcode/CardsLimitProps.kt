/*
 * Gson-mapped card limit props whose property names differ from the JSON keys: itemTemplate comes
 * from "limitsRow", limitDetails from "limitsDetails" and limitTitle from "limitsTitle".
 */
package com.lornedor.banking.core.banking.cards.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailItemTemplate

data class CardsLimitProps(
    @SerializedName("limitsRow")
    val itemTemplate: RowDetailItemTemplate,
    @SerializedName("limitsDetails")
    val limitDetails: TemplateRow,
    @SerializedName("limitsTitle")
    val limitTitle: TemplateRow
)
