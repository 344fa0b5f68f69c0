/*
 * Holds account attributes that Gson reads from JSON; each field is nullable and defaults to null,
 * so a key missing from the payload leaves that field null.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.api.accountcontextualentity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson treats each dotted name such as account.id as one flat literal key, not a nested path, and
 * Serializable allows Java serialization of instances.
 */
data class AccountContextualData(
    @SerializedName("account.id") var accountId: String? = null,
    @SerializedName("account.state") var accountState: String? = null,
    @SerializedName("account.cbs_identifier") var cbsIdentifier: String? = null,
    @SerializedName("account.product_type") var productType: String? = null,
    @SerializedName("account.account_no") var accountNo: String? = null,
    @SerializedName("account.bban") var bban: String? = null,
    @SerializedName("account.iban") var iban: String? = null,
    @SerializedName("account.bic") var bic: String? = null
    ) : Serializable
