/*
 * Holds the text, limit, search and item-template settings for a payee list screen, filled from
 * JSON by Gson through the @SerializedName keys and passed around as Serializable. Optional
 * settings are nullable and stay null when their key is missing, while the three lateinit ones
 * have no fallback. equals, hashCode and toString read every property, so they throw until those
 * three are set.
 */
package com.lornedor.banking.core.banking.payees.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.SearchInputNestedDefinition

import java.io.Serializable

/**
 * Java serialization also writes any non-null searchInput, itemTemplate and addPayeeButtonProps,
 * so their types must be Serializable or writeObject throws NotSerializableException.
 */
class PayeeListProps: Serializable {
    @SerializedName("recent_payee_list_title")
    val recentPayeeListTitle: String? = null

    /**
     * Null when the key is absent; no default or upper bound is applied here, so any cap on recent
     * payees must come from the reader.
     */
    @SerializedName("recent_payee_list_max_elements")
    val recentPayeeListMaxElements: Int? = null

    @SerializedName("payee_list_title")
    val payeeListTitle: String? = null

    @SerializedName("payee_list_result_title")
    val payeeListResultTitle: String? = null

    /**
     * lateinit with no initializer: if the JSON lacks this key, reading it throws
     * UninitializedPropertyAccessException, and so do equals, hashCode and toString.
     */
    @SerializedName("payee_list_empty_title")
    lateinit var payeeListEmptyTitle: String

    @SerializedName("payee_list_payments_unavailable_title")
    val payeeListUnavailableTitle: String? = null

    @SerializedName("payee_list_add_payee_unavailable_title")
    val payeeListAddPayeeUnavailableTitle: String? = null

    @SerializedName("payee_list_add_account_title")
    val payeeListAddAccountTitle: String? = null

    /**
     * Same lateinit rule as payeeListEmptyTitle, so it must be set before any comparison, hashing
     * or logging.
     */
    @SerializedName("payee_list_no_results_title")
    lateinit var payeeListNoResultsTitle: String

    @SerializedName("payee_list_no_results_subtitle")
    val payeeListNoResultsSubtitle: String? = null

    @SerializedName("search_input")
    val searchInput: SearchInputNestedDefinition? = null

    /**
     * Required like the two lateinit titles; equals and hashCode delegate to
     * PayeeListItemTemplate's own equals and hashCode.
     */
    @SerializedName("item_template")
    lateinit var itemTemplate: PayeeListItemTemplate

    @SerializedName("add_payee_button_props")
    val addPayeeButtonProps: AddPayeeButtonProps? = null

    /**
     * Structural equality over all thirteen properties, checked in declaration order and returning
     * false at the first mismatch. Two nulls count as equal, and an unset lateinit on either side
     * throws instead of returning false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayeeListProps) return false

        if (recentPayeeListTitle != other.recentPayeeListTitle) return false
        if (recentPayeeListMaxElements != other.recentPayeeListMaxElements) return false
        if (payeeListTitle != other.payeeListTitle) return false
        if (payeeListResultTitle != other.payeeListResultTitle) return false
        if (payeeListEmptyTitle != other.payeeListEmptyTitle) return false
        if (payeeListUnavailableTitle != other.payeeListUnavailableTitle) return false
        if (payeeListAddPayeeUnavailableTitle != other.payeeListAddPayeeUnavailableTitle) return false
        if (payeeListAddAccountTitle != other.payeeListAddAccountTitle) return false
        if (payeeListNoResultsTitle != other.payeeListNoResultsTitle) return false
        if (payeeListNoResultsSubtitle != other.payeeListNoResultsSubtitle) return false
        if (searchInput != other.searchInput) return false
        if (itemTemplate != other.itemTemplate) return false
        if (addPayeeButtonProps != other.addPayeeButtonProps) return false

        return true
    }

    /**
     * Folds the same thirteen properties in the same order as equals, multiplying by 31 at each
     * step, with null counting as 0. For example, a null first title and a max of 5 give 31*0+5 =
     * 5 after two steps. Overflow wraps silently, as Int arithmetic does.
     */
    override fun hashCode(): Int {
        var result = recentPayeeListTitle?.hashCode() ?: 0
        result = 31 * result + (recentPayeeListMaxElements?.hashCode() ?: 0)
        result = 31 * result + (payeeListTitle?.hashCode() ?: 0)
        result = 31 * result + (payeeListResultTitle?.hashCode() ?: 0)
        result = 31 * result + payeeListEmptyTitle.hashCode()
        result = 31 * result + (payeeListUnavailableTitle?.hashCode() ?: 0)
        result = 31 * result + (payeeListAddPayeeUnavailableTitle?.hashCode() ?: 0)
        result = 31 * result + (payeeListAddAccountTitle?.hashCode() ?: 0)
        result = 31 * result + payeeListNoResultsTitle.hashCode()
        result = 31 * result + (payeeListNoResultsSubtitle?.hashCode() ?: 0)
        result = 31 * result + (searchInput?.hashCode() ?: 0)
        result = 31 * result + itemTemplate.hashCode()
        result = 31 * result + (addPayeeButtonProps?.hashCode() ?: 0)
        return result
    }

    /**
     * Reads every property, so logging an instance with an unset lateinit field throws rather than
     * printing.
     */
    override fun toString(): String {
        return "PayeeListProps(recentPayeeListTitle=$recentPayeeListTitle, recentPayeeListMaxElements=$recentPayeeListMaxElements, payeeListTitle=$payeeListTitle, payeeListResultTitle=$payeeListResultTitle, payeeListEmptyTitle=$payeeListEmptyTitle, payeeListUnavailableTitle=$payeeListUnavailableTitle, payeeListAddPayeeUnavailableTitle=$payeeListAddPayeeUnavailableTitle, payeeListAddAccountTitle=$payeeListAddAccountTitle, payeeListNoResultsTitle=$payeeListNoResultsTitle, payeeListNoResultsSubtitle=$payeeListNoResultsSubtitle, searchInput=$searchInput, itemTemplate=$itemTemplate, addPayeeButtonProps=$addPayeeButtonProps)"
    }


}
