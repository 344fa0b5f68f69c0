/*
 * Serves the payment confirmation screen with its action callbacks, optional sticky-button labels
 * and a details map. The details map wraps the payment id, reference, frequency, payment type and
 * execution date given to the constructor in PaymentDetailsEntities. It then returns the map that
 * EntitiesScreenDetailsProvider builds from them. getButtonActionPair yields a pair of
 * localization keys only when isButtonTextNeeded is set; otherwise it yields null. All three
 * callbacks are passed through unchanged.
 */
package com.lornedor.banking.core.banking.transfer.controller

import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.PaymentDetailsEntities
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class PaymentsConfirmationButtonDataProvider(
    override val action: (String) -> Unit,
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)?,
    private val paymentId: String?,
    private val refrenceID: String?,
    private val frequency: String?,
    private val paymentTypeId: String?,
    private val executionDate: String?,
    private val isButtonTextNeeded: Boolean
) : ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider, StickyButtonActionDataProvider, ScreenDetailsProvider {
    /**
     * Builds a new EntitiesScreenDetailsProvider on every read; nothing is cached, and any of the
     * five values may be null.
     */
    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(
            paymentDetailsEntities = PaymentDetailsEntities(
                paymentId = paymentId,
                paymentsReferenceID = refrenceID,
                frequency = frequency,
                paymentTypeID = paymentTypeId,
                executionDate = executionDate
            )
        ).details

    /**
     * Returns localization keys, not display text. A null result means no button labels are
     * supplied.
     */
    override fun getButtonActionPair(): Pair<*, *>? =
        if (isButtonTextNeeded) {
            Pair("global_close", "global_contact_us")
        } else {
            null
        }
    companion object {}
}
