/*
 * Pairs two template rows, one for a currency code and one for its balance. AccountListProps uses
 * it for its currency total header.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

data class HeaderCurrencyTotalTemplate(
        @SerializedName("currency_code")
        val currencyCode: TemplateRow,
        @SerializedName("currency_balance")
        val currencyBalance: TemplateRow
) : Serializable
