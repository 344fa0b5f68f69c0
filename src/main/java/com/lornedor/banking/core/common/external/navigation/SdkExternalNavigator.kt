/*
 * Turns a Destination into whatever the navigation helpers build for it: the internal-transfer
 * target gets a payments-details intent, and the beneficiary-free transfer gets a continue-payment
 * intent that carries the destination's data. Instances come only from create(), since the
 * constructor is private.
 */
package com.lornedor.banking.core.common.external.navigation

import android.content.Context
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivityExternalNavigation
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivityExternalNavigation

class SdkExternalNavigator private constructor() {

    private fun openPaymentsDetails(fragmentActivity: Context): Any {
        return PaymentsDetailsActivityExternalNavigation
            .buildInternalTransferIntent(fragmentActivity)
    }

    private fun openAddPaymentConfirmation(
        fragmentActivity: Context,
        transferWithoutAB: Destination.TransferWithoutBeneficiaryDestination
    ): Any {
        return AddPaymentConfirmationActivityExternalNavigation
            .buildContinuePaymentIntent(fragmentActivity, transferWithoutAB)
    }

    /**
     * The result is typed Any because both helpers return Any, so callers must cast it; because
     * this when is an expression over a sealed class, adding a Destination subclass fails to
     * compile until a branch handles it.
     */
    fun navigate(context: Context, destination: Destination) = when (destination) {
        Destination.InternalTransferDestination -> openPaymentsDetails(context)
        is Destination.TransferWithoutBeneficiaryDestination -> openAddPaymentConfirmation(
            context,
            destination
        )
    }

    companion object {
        fun create() = SdkExternalNavigator()

        object ExceptionMessage
    }
}
