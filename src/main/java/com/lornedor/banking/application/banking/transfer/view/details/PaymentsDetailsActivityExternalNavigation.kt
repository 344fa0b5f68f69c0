package com.lornedor.banking.application.banking.transfer.view.details

import android.content.Context
import android.content.Intent
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent

object PaymentsDetailsActivityExternalNavigation {
    // region Public methods

    /**
     * Builds an [Intent] to start creating a Payment.
     *
     * @param context [Context] required to build the [Intent]
     * @return success [Intent] object, failure if no [Intent] is found for the action
     */
    fun buildInternalTransferIntent(context: Context): Result<Intent> {
        // A null Intent for the action gives a failure Result instead of throwing.
        RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.INTERNAL_TRANSFER)?.apply {
            // Every Intent built here carries this flag set to true.
            putExtra("key_source_internal_payment", true)
        }?.apply {
            return Result.success(this)
        } ?: kotlin.run {
            return Result.failure(Exception(java.lang.String.format("Intent not found for action - %s", RoutingActionIntent.ACTION.INTERNAL_TRANSFER)))
        }
    }

    // endregion
}
