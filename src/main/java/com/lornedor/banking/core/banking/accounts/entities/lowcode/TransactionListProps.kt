/*
 * Describes how a transaction list is configured and labelled, filled by Gson from the JSON keys
 * named in each @SerializedName annotation. Pending and settled entries get separate item
 * templates, and amounts get separate positive, negative and pending templates.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.SearchInputNestedDefinition
import java.io.Serializable

/**
 * Gson sets fields reflectively and ignores Kotlin nullability, so a missing key can leave
 * non-null properties such as itemTemplate or searchInput holding null.
 */
data class TransactionListProps(
    @SerializedName("search_action")
    val searchAction: String?,
    @SerializedName("search_input_visibility")
    val searchInputVisibility: Boolean?,
    @SerializedName("empty_label")
    val emptyLabel: String?,
    @SerializedName("error_label")
    val errorLabel: String?,
    @SerializedName("sync_error")
    val syncError: SyncErrorProps?,
    @SerializedName("empty_search_label")
    val emptySearchLabel: String?,
    @SerializedName("item_template")
    val itemTemplate: TransactionItemTemplate,
    @SerializedName("item_template_pending")
    val itemTemplatePending: TransactionItemTemplate,
    @SerializedName("positive_amount")
    val positiveAmount: AmountTemplate,
    @SerializedName("negative_amount")
    val negativeAmount: AmountTemplate,
    @SerializedName("pending_amount")
    val pendingAmount: AmountTemplate,
    @SerializedName("search_input")
    val searchInput: SearchInputNestedDefinition,
    @SerializedName("transaction_filters")
    val filters: List<TransactionFilter>?
) : Serializable
