/*
 * Answers string lookups by key for low-code payment screens, using the payment data, target
 * account, expiry text and payment status given at construction. getValue matches the key exactly
 * and returns an empty string for any unknown key or missing value, so it never returns null. The
 * rejection title and description both come from the first status reason code through lookupError.
 */
package com.lornedor.banking.core.banking.transfer.controller

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentStatusResponse
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import java.util.Locale

class PaymentsDataProvider(
        private var paymentData: PaymentData?,
        private val accountTo: Account?,
        private val expiresIn: String,
        private val paymentStatus: PaymentStatusResponse?
) :
        ObjectDataProvider {

    override fun getValue(key: String) =
            when (key) {

                "payment.amount" -> {
                    // A missing amount is formatted as "0" in the payment currency. If
                    // formatAmount returns null, the result is an empty string.
                    Amount.Builder()
                            .setAmountFromText(paymentData?.attributes?.amount ?: "0")
                            .setCurrency(paymentData?.attributes?.currency)
                            .build()
                            .formatAmount(true) ?: ""
                }

                "beneficiary.attributes.account_holder" -> {
                    paymentData?.attributes?.accountHolder ?: ""
                }

                "beneficiary.completionDetails.expires_in" -> {
                    expiresIn
                }

                "accounts.accounts.customer_product_name" -> {
                    // productName is an extension declared inside AccountExtensions, so it is only
                    // reachable within with(AccountExtensions).
                    with(AccountExtensions) { accountTo?.productName } ?: ""
                }

                "payments.payment_status_rejected.title" -> {
                    // The title is the first element of the pair for the first status reason code.
                    // The description key uses the second element, then a space, then the
                    // localized try-again text, so when no code matches the description begins
                    // with a space.
                    lookupError(paymentStatus?.statusReasonCodes?.firstOrNull())?.first ?: ""
                }

                "payments.payment_status_rejected.description" -> {
                    "${lookupError(paymentStatus?.statusReasonCodes?.firstOrNull())?.second ?: ""} ${
                        LocalizationUtils.getLocalizedString(
                                LowCodeController.PACKAGE.BANKING,
                                "payments_payment_status_rejected_try_again")
                    }"
                }

                else -> ""
            }

    // Localized (title, description) pair for an error code, if any
    private fun lookupError(errorCode: String?) =
            LocalizationUtils.getErrorMap(LowCodeController.PACKAGE.BANKING,
                    errorCode?.lowercase(Locale.ROOT) ?: "")[errorCode?.lowercase(Locale.ROOT)]
}
