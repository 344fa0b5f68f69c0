package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

/**
 * This model class contain data about a Liability object
 */
data class Liability(
    @SerializedName("liability_type") val liabilityType: String?,
    @SerializedName("currency") val currency: String?,
    @SerializedName("amount") val amount: String?,
    @SerializedName("id") val liabilityId: Int?,
    @SerializedName("installment_amount") val installmentAmount: String?,
    @SerializedName("installment_months") val installmentMonths: Int?,
    @SerializedName("credit_card_limit") val creditCardLimit: String?,
    @SerializedName("start_date") val startDate: String?,
    @SerializedName("maturity_date") val maturityDate: String?,
)
