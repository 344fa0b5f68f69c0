/*
 * Maps low-code JSON that lays out a payee list into TemplateRow entries for the recent-payee and
 * payee-list titles, payee_result, the recent-payee row and two further rows.
 */
package com.lornedor.banking.core.banking.payees.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

import java.io.Serializable

/**
 * Every field is nullable, so Gson leaves a slot null when its key is absent from the JSON.
 */
data class PayeeListItemTemplate(
    @SerializedName("recent_payee_list_title")
    val recentPayeeListTitle: TemplateRow?,
    @SerializedName("payee_list_title")
    val payeeListTitle: TemplateRow?,
    @SerializedName("payee_result")
    val payeeResult: TemplateRow?,
    @SerializedName("row_recent_payee")
    val rowRecentPayee: TemplateRow?,
    @SerializedName("row1")
    val row1: TemplateRow?,
    @SerializedName("row2")
    val row2: TemplateRow?
) : Serializable
