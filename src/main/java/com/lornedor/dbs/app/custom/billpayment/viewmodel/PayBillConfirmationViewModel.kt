/*
 * Builds one bill-payment request from the chosen biller, source account and invoice, then hands
 * it to the MFA controller to run the confirmable-action flow. confirmPayment assembles the JSON
 * payload inside viewModelScope. It also passes mutableResult to the controller, which posts the
 * payment outcome through result. The confirmable-flow callbacks then publish the final
 * ConfirmableResponse through response, whether the flow completed or failed.
 */
package com.lornedor.dbs.app.custom.billpayment.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentMFAController
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountData
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

class PayBillConfirmationViewModel(
    val controller: BillPaymentMFAController
) : ConfirmableActionViewModel() {
    /**
     * Written only by flowCompleted and flowFailed, so observers of response see the final outcome
     * of the confirmation flow, null included.
     */
    private val mutableResponse: MutableLiveData<ConfirmableResponse?> = MutableLiveData()
    val response: LiveData<ConfirmableResponse?> = mutableResponse
    /**
     * Handed to controller.initiatePayment as the sink for the payment outcome; this class never
     * writes it itself.
     */
    private val mutableResult = MutableLiveData<Any?>()
    val result: LiveData<Any?> = mutableResult

    override fun flowConfirmed(
        actionID: String,
        authCode: String,
        response: ConfirmableResponse?
    ) {
    }

    fun confirmPayment(
        lifecycle: LifecycleOwner,
        manager: ConfirmableActionManager,
        biller: Biller,
        fromAccount: LIBAccountData,
        invoiceDetails: InvoiceDetails,
        referenceNo: String,
        amount: Double,
        reason: String
    ) {
        viewModelScope.launch {
            // If no customer is loaded or the auth claims lack "sub", the coroutine ends here and
            // neither LiveData changes.
            val person = BillPaymentController.getCustomer() ?: return@launch

            val dbsUserId = SBSFoundation.getAuth().getClaims()?.getString("sub") ?: return@launch
            val payload = JsonObject().apply {
                addProperty("schema", "Billpayment")
                addProperty("billerType", biller.billerType)
                // Uses the first partner customer reference; a missing attributes object or an
                // empty list sends an empty string instead.
                addProperty("customerId", person.attributes?.partnerCustomerReferences?.firstOrNull()?.getPartnerCustomerReference() ?: "")
                // Prefers the invoice's unique code and falls back to its identification value
                // when that is null.
                addProperty("customerCode", invoiceDetails.uniqueCode ?: invoiceDetails.invoiceIdentificationValue)
                // Only top-up billers get phoneNo, taken from the invoice's customer code value.
                if (biller.billerType == "TopUp") {
                    addProperty("phoneNo", invoiceDetails.customerCodeValue)
                }
                addProperty("invoiceId", invoiceDetails.invoiceId)
                addProperty("referenceNo", referenceNo)
                addProperty("reason", reason)
                // Sent as Kotlin's Double text, so 150 becomes "150.0".
                addProperty("paymentAmount", amount.toString())
                // ISO_INSTANT renders the current moment in UTC with a trailing Z.
                addProperty("paymentDate", DateTimeFormatter.ISO_INSTANT.format(Instant.now()))
                addProperty("branch", fromAccount.attributes.branchCode)
                addProperty("accountNo", fromAccount.attributes.cbsIdentifier)
                addProperty("providerId", invoiceDetails.resolveProviderId(biller))
                addProperty("dbsUserId", dbsUserId)
            }

            // The controller takes a list, so the single payment goes in a one-element list.
            val payloads = arrayListOf<JsonObject>(payload)
            controller.initiatePayment(payloads, manager, lifecycle, mutableResult)
        }
    }

    override fun requestCode(parameters: ConfirmableCodeParameters) {
    }

    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        mutableResponse.value = confirmableResponse
    }

    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        // Runs the base handling first, then publishes the failure response the same way a
        // completed one is published.
        super.flowFailed(confirmableResponse)
        mutableResponse.value = confirmableResponse
    }

}
