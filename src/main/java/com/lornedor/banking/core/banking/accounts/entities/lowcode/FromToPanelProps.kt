/*
 * Gson-mapped settings for a from/to panel. It holds an editable flag, two titles and three row
 * templates: one for the source, and two for the destination, split between an account and a
 * beneficiary.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * editable falls back to false only when the object is built in Kotlin without it. The titles and
 * templates are declared non-null.
 */
data class FromToPanelProps(
        @SerializedName("editable")
        val editable: Boolean? = false,
        @SerializedName("from_item_template")
        val fromItemTemplate: FromToPanelTemplate,
        @SerializedName("to_item_template_account")
        val toItemTemplateAccount: FromToPanelTemplate,
        @SerializedName("to_item_template_beneficiary")
        val toItemTemplateBeneficiary: FromToPanelTemplate,
        @SerializedName("from_title")
        val fromTitle: String,
        @SerializedName("to_title")
        val toTitle: String
) : Serializable
