package com.lornedor.dbs.app.custom.billpayment.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * LIBAccountAttributes class.
 *
 * Holds the data attributes for LIBAccountData.
 */
@Parcelize
data class LIBAccountAttributes(
    @SerializedName("product_type")
    private val productType: String?,
    @SerializedName("product_name")
    val productNameLegacy: String?,
    @SerializedName("bic")
    val bic: String?,
    @SerializedName("customer_product_name")
    val customerProductName: String?,
    @SerializedName("out_of_sync")
    val outOfSync: Boolean,
    @SerializedName("balance")
    private val balance: Int,
    @SerializedName("balance_available")
    private val balanceAvailable: Int,
    @SerializedName("cbs_identifier")
    val cbsIdentifier: String?,
    @SerializedName("account_no")
    val accountNo: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("state_reason")
    val stateReason: String?,
    @SerializedName("situations")
    val situations: List<String>,
    @SerializedName("comment")
    private val comment: String?,
    @SerializedName("iban")
    val iban: String?,
    @SerializedName("bban")
    val bban: String?,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("current_balance")
    private val currentBalance: BalanceDetail,
    @SerializedName("available_balance")
    val availableBalance: BalanceDetail,
    @SerializedName("branch_code")
    val branchCode: String?
) : Parcelable
