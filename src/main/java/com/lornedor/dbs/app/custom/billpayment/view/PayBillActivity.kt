/*
 * Loads the bill form for the biller passed in the launch intent, then checks and submits it when
 * the user presses Continue. The biller's screenJson picks a raw low-code screen. That screen is
 * rendered through a PayBillDataProvider whose callback sends every screen action back to
 * action(). On CONTINUE, the form values are checked by the view model, and any field errors are
 * shown on the form. Otherwise the form is submitted in a coroutine with a fresh reference number,
 * and the returned invoices go on to PayBillConfirmationActivity. dataProvider is lateinit and is
 * set only in loadForm, so action() depends on loadForm having found a screen.
 */
package com.lornedor.dbs.app.custom.billpayment.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.controller.PayBillDataProvider
import com.lornedor.dbs.app.custom.billpayment.entities.BillPaymentActions
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.viewmodel.PayBillViewModel
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity
import kotlinx.coroutines.launch
import java.io.Serializable
import java.util.UUID

class PayBillActivity : ExternalLowCodeActivity(LowCodeController.PACKAGE.BANKING) {
    companion object {
        private const val KEY_BILLER = "biller"
    }

    private val viewModel: PayBillViewModel by viewModels()

    private lateinit var dataProvider: PayBillDataProvider
    private var selectedBiller: Biller? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and above the type-checked getParcelableExtra overload is used; older releases
        // only offer the deprecated untyped one.
        selectedBiller = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(KEY_BILLER, Biller::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(KEY_BILLER)
        }
        // A missing biller or screenJson falls back to "default", which getRawResourceId maps to
        // 0, so the activity finishes at once.
        loadForm(selectedBiller?.screenJson ?: "default")
    }

    private fun loadForm(fileName: String) {
        val resourceId = getRawResourceId(fileName)
        // Finishing before dataProvider is assigned means no screen is rendered, so no action
        // callback can reach the uninitialized field.
        if (resourceId == 0) {
            finish()
            return
        }
        dataProvider = PayBillDataProvider(selectedBiller) { identifier -> action(identifier) }
        renderScreenFromResource(resourceId, dataProvider)
    }

    fun action(identifier: String) {
        when (BillPaymentActions.fromTypeName(identifier)) {
            BillPaymentActions.CONTINUE -> {
                // Only School billers pass false to collectFormValues; a null biller passes true
                // because null differs from "School". A null result stops the action without
                // feedback.
                val data = dataProvider.collectFormValues(selectedBiller?.billerType != "School") ?: return
                val fieldErrors = viewModel.validate(selectedBiller ?: return, data)
                if (fieldErrors.isNotEmpty()) {
                    dataProvider.showErrors(fieldErrors)
                    // For School billers, an invalid phoneNumber clears providerId and uniqueCode;
                    // any other error clears phoneNumber.
                    if (selectedBiller?.billerType == "School") {
                        if (fieldErrors.containsKey("phoneNumber")) {
                            dataProvider.resetFields(arrayOf("providerId", "uniqueCode"))
                        } else {
                            dataProvider.resetFields(arrayOf("phoneNumber"))
                        }
                    }
                    return
                }

                // The fields are cleared before submitting; data already holds their values, so
                // the request is unaffected.
                dataProvider.resetFields(arrayOf("providerId", "uniqueCode", "phoneNumber"))

                lifecycleScope.launch {
                    setLoadingVisible(true)
                    // A new random reference is made for each submission and passed to the
                    // confirmation screen with the invoices.
                    val referenceNo = UUID.randomUUID().toString()
                    val result = viewModel.submitBill(referenceNo, selectedBiller ?: return@launch, data)
                    setLoadingVisible(false)
                    if (result is Result.Success) {
                        // A null invoice list is treated as empty, which leads to the "No invoice
                        // found" toast.
                        val invoices = result.data ?: arrayListOf()
                        if (invoices.size > 0) {
                            if (selectedBiller?.billerType != "School") {
                                // For non-School billers, the form's uniqueCode is copied onto
                                // every invoice; a value that is not a String becomes null.
                                invoices.forEach { invoice ->
                                    if (data.has("uniqueCode")) {
                                        val providerId = data["uniqueCode"] as? String
                                        invoice.uniqueCode = providerId
                                    }
                                }
                            }

                            val intent = Intent(this@PayBillActivity, PayBillConfirmationActivity::class.java)
                            intent.putExtra("referenceNo", referenceNo)
                            intent.putExtra("biller", selectedBiller)
                            intent.putExtra("invoices", invoices as Serializable)
                            startActivity(intent)
                        } else {
                            android.widget.Toast.makeText(this@PayBillActivity, "No invoice found", android.widget.Toast.LENGTH_LONG).show()
                        }
                    } else if (result is Result.Error) {
                        // A message from the controller is shown as a toast; when there is none,
                        // the generic error screen is shown instead.
                        val message = BillPaymentController.getErrorMessage(result)
                        if (message != null) {
                            android.widget.Toast.makeText(this@PayBillActivity, message, android.widget.Toast.LENGTH_LONG).show()
                        } else {
                            showError(SBSErrorActivity.SBSErrorModel())
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Maps known screen names to raw layout resources; any other name, including "default",
     * returns 0, which callers treat as "no screen".
     */
    fun getRawResourceId(fileName: String): Int {
        return when (fileName) {
            "ethiopian_airline_ticket" -> R.raw.ethiopian_airline_ticket
            "dstv" -> R.raw.dstv
            "awach" -> R.raw.awach
            "topup" -> R.raw.topup
            "water_bill" -> R.raw.water_bill
            "e_schools_school_fees" -> R.raw.e_schools_school_fees
            else -> 0
        }
    }
}
