/*
 * Turns the post-payment response in a transfer-without-beneficiary destination into an Intent for
 * the continue-payment routing action. The payment id and amount are read from the response data,
 * and the method fails early if either is null. The included attributes, stage id, source account
 * and an empty beneficiary carrying the amount go into a CommonPaymentData. That data is wrapped
 * in a TransferWithoutBeneficiary input model and attached to the Intent as an extra, and the
 * Result is a failure when no Intent exists for the action.
 */
package com.lornedor.banking.application.banking.transfer.view.confirmation

import android.content.Context
import android.content.Intent
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.transfer.inputmodel.CommonPaymentData
import com.lornedor.banking.application.banking.transfer.inputmodel.PaymentInputModel
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.BeneficiaryAttributes
import com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesAttributes
import com.lornedor.banking.core.banking.transfer.internal.PaymentsDetailsExtensions
import com.lornedor.banking.core.common.external.navigation.Destination

object AddPaymentConfirmationActivityExternalNavigation {
    // region Public methods

    /**
     * Builds an [Intent] that creates a payment without a beneficiary.
     *
     * @param context [Context] required to build the [Intent]
     * @param destination [Destination.TransferWithoutBeneficiaryDestination]
     * @return success [Intent] object, in case [destination] contains valid data, failure otherwise
     */
    fun buildContinuePaymentIntent(
        context: Context,
        destination: Destination.TransferWithoutBeneficiaryDestination
    ): Result<Intent> {
        // Each mandatory-field check returns a failure before any model is built, so a null id
        // never reaches the Intent.
        val paymentId = destination.postPaymentResponse.data?.id
        paymentId ?: run {
            return Result.failure(Exception("PaymentsDetailsResponse.PaymentsDetailsResponseData.id is mandatory, but was received as null"))
        }

        // The attributes map is untyped, so the amount is taken through toString; a numeric 12.5
        // becomes "12.5".
        val paymentAmount = destination.postPaymentResponse.data?.attributes?.get("amount")?.toString()
        paymentAmount ?: run {
            return Result.failure(Exception("PaymentsDetailsResponse.PaymentsDetailsResponseData.attributes.amount is mandatory, but was received as null"))
        }

        // A missing stage id or account currency becomes an empty string rather than a failure.
        val commonPaymentData = CommonPaymentData(
            with(PaymentsDetailsExtensions) { destination.postPaymentResponse.getIncludedAttributes() },
            paymentId,
            destination.postPaymentResponse.data?.relationships?.stage?.data?.id.orEmpty(),
            destination.accountFrom,
            destination.accountFrom.currency.orEmpty(),
            with(BeneficiaryExtensions) {
                // A blank beneficiary is converted only to get a payment-data object to carry the
                // amount.
                Beneficiary("", BeneficiaryAttributes("", null, null, ""), PaymentTypesAttributes()).toPaymentData()
            }.apply {
                attributes.amount = paymentAmount
            },
            paymentSource = "payment_without_beneficiary",
            paymentTypeId = destination.paymentTypeIdWithoutBeneficiary
        )

        // A missing frequency or execution date falls back to an empty string.
        val payInputModel = PaymentInputModel.TransferWithoutBeneficiary(
            common = commonPaymentData,
            destination.paymentTypeIdWithoutBeneficiary,
            destination.postPaymentResponse.data?.attributes?.get("frequency")?.toString().orEmpty(),
            destination.postPaymentResponse.data?.attributes?.get("execution_date")?.toString().orEmpty()
        )

        // The first apply attaches the model and the second returns success; only a null Intent
        // from buildIntentForAction falls through to the failure branch.
        RoutingActionIntent.buildIntentForAction(
            context,
            RoutingActionIntent.ACTION.CONTINUE_PAYMENT
        )?.apply {
            putExtra("key_payment_input_model", payInputModel)
        }?.apply {
            return Result.success(this)
        } ?: kotlin.run {
            return Result.failure(Exception(java.lang.String.format("Intent not found for action - %s", RoutingActionIntent.ACTION.CONTINUE_PAYMENT)))
        }
    }

    // endregion
}
