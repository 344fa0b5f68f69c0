/*
 * Holds a payee list response: the "data" beneficiaries and the "included" payment types.
 * Beneficiaries are joined to payment types by payment type id before they are returned.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import java.io.Serializable

data class PayeesListItems(
    @field:SerializedName("data")
    private var beneficiaries: List<Beneficiary>? = null,

    @field:SerializedName("included")
    private var includedPaymentType: List<PaymentTypesData?>? = null
) : Serializable {

    fun getResolvedBeneficiaries(): List<Beneficiary> {
        return this.resolveBeneficiaries()
    }

    // Keeps only the beneficiaries whose payment type is included, attaching its attributes to them.
    private fun resolveBeneficiaries(): List<Beneficiary> {
        // A beneficiary with no matching included entry, or whose match has null attributes, maps
        // to null and is dropped. A null data list gives an empty list.
        return this.beneficiaries?.mapNotNull { beneficiary ->
            includedPaymentType?.firstOrNull {
                it?.id == beneficiary.attributes.paymentTypeId
            }?.let { paymentTypesData->
                paymentTypesData.attributes?.let {
                    // apply changes the existing Beneficiary and returns it, so no copy is made.
                    beneficiary.apply { paymentTypeAttributes = it }
                }
            }
        } ?: emptyList()
    }
}
