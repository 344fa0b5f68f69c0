/*
 * Models payment input as a closed set of variants, each carrying the shared CommonPaymentData
 * plus its own fields, so a when over PaymentInputModel can cover every case without else.
 */
package com.lornedor.banking.application.banking.transfer.inputmodel

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import java.io.Serializable

/**
 * Each subclass redeclares common as an override, so its data class includes common in equals,
 * hashCode and copy.
 */
sealed class PaymentInputModel(open val common: CommonPaymentData) : Serializable {
    data class P2PTransfer(
        override val common: CommonPaymentData,
        val beneficiary: Beneficiary,
        val paymentTypeDataCategory: String
    ) : PaymentInputModel(common)

    /**
     * The destination here is an Account rather than a Beneficiary.
     */
    data class InternalTransfer(
        val accountTo: Account,
        val executionDate: String,
        val frequency: String,
        override val common: CommonPaymentData
    ) : PaymentInputModel(common)


    /**
     * Carries its own payment type id beside common.paymentTypeId.
     */
    data class TransferWithoutBeneficiary(
        override val common: CommonPaymentData,
        val paymentTypeIdWithoutBeneficiary: String,
        val frequency: String,
        val executionDate: String
    ) : PaymentInputModel(common)

    data class TransferWithBeneficiary(
        override val common: CommonPaymentData,
        val beneficiary: Beneficiary,
        val frequency: String,
        val executionDate: String
    ) : PaymentInputModel(common)


}
