/*
 * Templates for one transaction list entry: a plain section title string or a section title row
 * template, plus rows for the title and the amount.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

/**
 * Every field is nullable, so a missing key leaves that part null.
 */
data class TransactionItemTemplate(
        @SerializedName("section_title")
        val sectionTitle: String?,
        @SerializedName("section_title_template")
        val sectionTitleTemplate: TemplateRow?,
        @SerializedName("title")
        val title: TemplateRow?,
        @SerializedName("amount")
        val amount: TemplateRow?
):Serializable
