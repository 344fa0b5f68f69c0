/*
 * Holds the fields every payment variant shares: identifiers, source account, currency, payment
 * source and PaymentData.
 */
package com.lornedor.banking.application.banking.transfer.inputmodel

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentData
import java.io.Serializable

/**
 * paymentAttributeList is star-projected, so callers can read its elements only as Any?.
 */
data class CommonPaymentData(
    val paymentAttributeList: ArrayList<*>,
    val paymentId: String,
    val stageId: String,
    val accountFrom: Account,
    val currency: String,
    val paymentData: PaymentData,
    val paymentSource: String,
    val paymentTypeId: String
    ) : Serializable
