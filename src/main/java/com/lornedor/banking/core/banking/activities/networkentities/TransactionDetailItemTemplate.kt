/*
 * Maps four JSON keys to nullable TemplateRow values for a transaction detail item.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

/**
 * No defaults: Kotlin callers must pass all four rows, though each may be null.
 */
data class TransactionDetailItemTemplate(
    @SerializedName("amount") val amount: TemplateRow?,
    @SerializedName("subject") val subject: TemplateRow?,
    @SerializedName("date") val date: TemplateRow?,
    @SerializedName("chip") val chip: TemplateRow?
) : Serializable
