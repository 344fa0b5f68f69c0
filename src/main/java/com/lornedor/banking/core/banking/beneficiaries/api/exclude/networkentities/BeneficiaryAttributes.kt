/*
 * Holds the attribute block of a beneficiary, mapped field by field from snake_case JSON keys,
 * with every field nullable.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities

import com.github.jasminb.jsonapi.annotations.Type
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Type("beneficiaries")
data class BeneficiaryAttributes(
    @SerializedName("bic") val bic: String?,
    @SerializedName("mobile_phone_number") var mobilePhoneNumber: String? = null,
    @SerializedName("email_address") var emailAddress: String? = null,
    @SerializedName("account_holder") var accountHolder: String?,
    @SerializedName("type") var type: String? = null,
    @SerializedName("payee_identifier") var payeeIdentifier: String? = null,
    @SerializedName("payment_type_id") var paymentTypeId: String? = null,
    @SerializedName("country") var country: String? = null,
    @SerializedName("state") var state: String? = null,
    @SerializedName("icon") var icon: String? = null
) : Serializable
