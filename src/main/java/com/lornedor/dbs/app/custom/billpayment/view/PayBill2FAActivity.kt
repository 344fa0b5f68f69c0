/*
 * Runs the second-factor confirmation step of a bill payment. onCreate reads the payment details
 * from the launching intent and asks the view model to confirm them through the confirmable-action
 * manager. Two LiveData observers return the outcome. Error resources, and any response whose
 * state is not "completed", go to handleConfirmableError, which navigates back. A completed
 * response opens the success screen with the same details. Error display is delegated to a local
 * ErrorHandlerRouterImpl.
 */
package com.lornedor.dbs.app.custom.billpayment.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import com.anbesabank.anbesaplus.R
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentMFAController
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountData
import com.lornedor.dbs.app.custom.billpayment.viewmodel.PayBillConfirmationViewModel
import com.lornedor.dbs.app.custom.billpayment.viewmodel.PayBillConfirmationViewModelFactory
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.error.ErrorHandlerRouter
import com.lornedor.foundation.common.error.ErrorHandlerRouterImpl
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController

class PayBill2FAActivity : ConfirmableActionActivity<PayBillConfirmationViewModel>(),
    ErrorHandlerRouter {

    /**
     * These payment details are read from the intent extras in onCreate, passed to confirmPayment,
     * and forwarded unchanged to the success screen.
     */
    private var referenceNo: String? = null
    private var amount: Double? = null
    private var reason: String? = null
    private var biller: Biller? = null
    private var account: LIBAccountData? = null
    private var invoiceDetails: InvoiceDetails? = null

    private val errorHandlerRouter = ErrorHandlerRouterImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay_bill_2fa)

        registerPushReceiver()
        observeViewModel(payBillViewModel)


        intent.extras?.let { bundle ->
            referenceNo = bundle.getString("referenceNo")
            // Bundle.getDouble returns 0.0 for a missing key, so once extras exist amount is never
            // null and an absent amount arrives as 0.0.
            amount = bundle.getDouble("amount")
            reason = bundle.getString("reason")

             // On API 33 and later the type-checked getParcelableExtra overload is used. Older
             // releases use the untyped one, with the type inferred from the property. The same
             // applies to all three parcelables.
             biller = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("biller", Biller::class.java)
            } else {
                intent.getParcelableExtra("biller")
            }
             invoiceDetails = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("invoice", InvoiceDetails::class.java)
            } else {
                intent.getParcelableExtra("invoice")
            }
             account = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("account", LIBAccountData::class.java)
            } else {
                intent.getParcelableExtra("account")
            }
        }

        // The payment is only confirmed when every extra is present
        payBillViewModel.confirmPayment(
            this@PayBill2FAActivity,
            confirmableManager,
            biller ?: return,
            account ?: return,
            invoiceDetails ?: return,
            referenceNo ?: return,
            amount ?: return,
            reason ?: return
        )
    }

    private fun observeViewModel(viewModel: PayBillConfirmationViewModel) {
        registerPushReceiver()
        // Only error and offline-error resources from result lead to action, as a confirmable
        // exception. Other statuses are ignored in handleResource.
        viewModel.result.observe(this) { resource ->
            this@PayBill2FAActivity.handleResource(this@PayBill2FAActivity, resource as Resource<*>?)
        }
        viewModel.response.observe(this) { response ->
            this@PayBill2FAActivity.handleConfirmableResponse(this@PayBill2FAActivity, response)
        }
    }

    private fun handleResource(activity: PayBill2FAActivity, resource: Resource<*>?) {
            if (resource?.status == Resource.STATUS.ERROR || resource?.status == Resource.STATUS.OFFLINE_ERROR) {
                // as? yields null when the error is absent or is not a ConfirmableExeption, so the
                // base handler still runs but receives null.
                activity.onConfirmableException(resource?.error as? ConfirmableExeption)
            }
    }

    private fun handleConfirmableResponse(
        activity: PayBill2FAActivity,
        response: ConfirmableResponse?
    ) {
        val state = response?.data?.attributes?.state
        // lowercase() makes the target "completed", and the comparison is case-sensitive. For
        // example, a state of "completed" opens the success screen, while "pending", "COMPLETED",
        // or a null response or state all reach onConfirmableException(null).
        if (state == "COMPLETED".lowercase()) {
            activity.onConfirmableSuccess(response)
        } else {
            // Handle invalid response or failed state
            activity.onConfirmableException(null)
        }
    }

    /**
     * This override and the following error overrides delegate to errorHandlerRouter.
     */
    override fun getErrorHandler(packageName: LowCodeController.PACKAGE) =
        errorHandlerRouter.createNoInternetErrorHandler(packageName)

    override fun createErrorIntent(
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE,
        status: Resource.STATUS?
    ): Intent {
        return errorHandlerRouter.createErrorIntent(sbsFoundationException, packageName, status)
    }

    override fun handleError(
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE,
        status: Resource.STATUS?
    ) {
        errorHandlerRouter.handleError(sbsFoundationException, packageName, status)
    }

    override fun setupErrorHandler(context: Context) {
        super.setupErrorHandler(context) // handleConfirmableError routes through the base's router
        // Gives the local router the same context the base receives, since the error overrides
        // route through it.
        errorHandlerRouter.setContext(context)
    }

    override fun showError(errorModel: SBSErrorActivity.SBSErrorModel) {
        errorHandlerRouter.showErrorActivity(errorModel)
    }

    override fun getViewModelClass(): Class<PayBillConfirmationViewModel> {
        return PayBillConfirmationViewModel::class.java
    }

    override fun handleErrorStatus(
        status: Resource.STATUS,
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE
    ) {
        errorHandlerRouter.showError(status, sbsFoundationException, packageName)
    }

    /**
     * Created lazily on first access, which happens in onCreate via observeViewModel, using a
     * factory that supplies a BillPaymentMFAController.
     */
    private val payBillViewModel: PayBillConfirmationViewModel by viewModels {
        PayBillConfirmationViewModelFactory(
            controller = BillPaymentMFAController()
        )
    }

    /**
     * Both failure paths in this class end here and therefore in handleConfirmableError.
     */
    override fun onConfirmableException(exception: ConfirmableExeption?) {
        handleConfirmableError(exception)
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        // Forwards the stored details under the same extra keys that onCreate read them from.
        startActivity(
            Intent(this, PayBillSuccessActivity::class.java).apply {
                putExtra("biller",     biller)
                putExtra("account",     account)
                putExtra("referenceNo",   referenceNo)
                putExtra("reason",   reason)
                putExtra("amount",   amount)
                putExtra("invoice",  invoiceDetails)
            }
        )
        // Finishing removes the confirmation screen, so going back from the success screen does
        // not return to it.
        finish()
    }

    override fun createConfirmableManager() = ConfirmableActionManager(getViewModel(), this)

    override fun showConfirmationError(data: ConfirmableResponse?) {
        super.showConfirmationError(data)
        // After the base shows the confirmation error, this screen closes.
        finish()
    }

    override fun handleConfirmableError(confirmableException: ConfirmableExeption?) {
        super.handleConfirmableError(confirmableException)
        // After the base handling, dispatching back leaves this screen unless a registered back
        // callback intercepts it.
        onBackPressedDispatcher.onBackPressed()
    }
}
