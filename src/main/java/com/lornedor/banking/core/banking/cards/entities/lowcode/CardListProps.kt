/*
 * Gson-mapped card list props: a row item template and the text read from "emptyText". Being
 * Serializable, instances can go through Java serialization.
 */
package com.lornedor.banking.core.banking.cards.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailItemTemplate
import java.io.Serializable

data class CardListProps(
    @SerializedName("item_template")
    val itemTemplate: RowDetailItemTemplate,
    @SerializedName("emptyText")
    val emptyText: String
) : Serializable
