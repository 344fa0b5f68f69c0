/*
 * Gson-mapped amount templates for positive and negative amounts plus the item template.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AmountTemplate
import java.io.Serializable

/**
 * Unlike the two nullable amount templates, itemTemplate is non-nullable and has no default, so
 * Kotlin callers must supply it.
 */
data class TransactionDetailProps(
    @SerializedName("positive_amount") val positiveAmount: AmountTemplate?,
    @SerializedName("negative_amount") val negativeAmount: AmountTemplate?,
    @SerializedName("item_template") val itemTemplate: TransactionDetailItemTemplate
) : Serializable
