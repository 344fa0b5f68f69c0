/*
 * Gson-mapped settings for an account list screen: its labels, display flags, a row limit, and
 * templates for the currency total header and each account row. It is Serializable so it can be
 * passed along whole.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.HeaderTextAccessories
import java.io.Serializable

/**
 * The labels and flags are nullable, so a missing JSON key leaves them null. maxRows is a plain
 * Int, so a missing max_rows key leaves it at 0 under Gson.
 */
data class AccountListProps(
        @SerializedName(value = "empty_accounts_info_text")
        val emptyAccountsInfoLabel: String?,
        @SerializedName("total_balance_info_text")
        val totalBalanceCurrencyPanelLabel: String?,
        @SerializedName("sync_in_progress_info_text")
        val syncInProgPanelLabel: String?,
        @SerializedName("refresh_button_title")
        val refreshLabel: String?,
        @SerializedName("accounts_load_error_message")
        val accountsLoadErrorLabel: String?,
        @SerializedName("view_more_label")
        val viewMoreLabel: String?,
        @SerializedName("enable_country_flag")
        val showCountryFlag: Boolean?,
        @SerializedName("max_rows")
        val maxRows: Int,
        @SerializedName("header_currency_total_template")
        val headerCurrencyTotalTemplate: HeaderCurrencyTotalTemplate?,

        @SerializedName("view_all_label")
        val viewAllLabel: String?,
        @SerializedName("savings_goal_progress_bar")
        val showGoalProgressBar: Boolean?,
        @SerializedName("item_template")
        val itemTemplate: AccountItemTemplate,
        @SerializedName("headerTextAccessories")
        val headerTextAccessories: HeaderTextAccessories?,
        @SerializedName("tabItems")
        val tabItems: List<String>?): Serializable {

        /**
         * Zero does not count as negative: -1 gives true, while 0 and 5 give false.
         */
        fun isMaxRowsNegative() = maxRows < 0
}
