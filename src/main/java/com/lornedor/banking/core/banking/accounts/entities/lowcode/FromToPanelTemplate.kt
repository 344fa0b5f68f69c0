/*
 * Holds the three template rows and the right icon of one from/to panel entry. Getters expose them
 * again under role names by reading the same fields, so nothing extra is stored.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

/**
 * All four parts are nullable, so each role getter returns null when its JSON key is missing.
 */
data class FromToPanelTemplate(
        @SerializedName("row1")
        val row1: TemplateRow?,
        @SerializedName("row2")
        val row2: TemplateRow?,
        @SerializedName("row3")
        val row3: TemplateRow?,
        @SerializedName("right_icon")
        val rightIcon: String?
) : Serializable {
        /** The rows under the names the from/to panel reads them by: title, subtitle, amount. */
        val titleRow: TemplateRow? get() = row1
        val subtitleRow: TemplateRow? get() = row2
        val amountRow: TemplateRow? get() = row3
        val icon: String? get() = rightIcon
}
