/*
 * Lists the navigation targets as a sealed hierarchy, so a when over a Destination is exhaustive;
 * the beneficiary-free transfer target carries the account and payment response it needs.
 */
package com.lornedor.banking.core.common.external.navigation

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse

sealed class Destination {
    object InternalTransferDestination : Destination()

    data class TransferWithoutBeneficiaryDestination(
        val paymentTypeIdWithoutBeneficiary: String,
        val accountFrom: Account,
        val postPaymentResponse: PaymentsDetailsResponse
    ) : Destination()
}
