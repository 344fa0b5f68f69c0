/*
 * Backs a payee-selection screen built from a low-code definition: it loads that definition in a
 * coroutine and emits it through screenEvent, logs an add-payee click to analytics, and keeps the
 * chosen payment details in one data object. screenEvent only emits after fetchScreenJson is
 * called and the load returns a non-null result.
 */
package com.lornedor.banking.application.banking.payees.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventAction
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventName
import com.lornedor.banking.application.analytics.PaymentsAnalyticsCategory
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.common.base.SingleLiveEvent
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class SelectPayeeByPaymentTypeViewModel (
    private val accountController: AccountController,
) : ViewModel() {
    /**
     * Resolved from Koin lazily, on the first trackAddPayeeStep call rather than at construction.
     */
    private val analytics by KoinJavaComponent.inject<AnalyticsController>(AnalyticsController::class.java)

    val screenEvent = SingleLiveEvent<com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO>()

    /**
     * Readable from outside but replaced only through updatePaymentData, which swaps in a new copy
     * each time.
     */
    var payeeData = SelectPayeeByPaymentTypeData()
        private set 

    fun trackAddPayeeStep() {
        analytics.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.AddPayeeStep01,
                category = PaymentsAnalyticsCategory(
                    subCategory = PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.AddPayee),
                eventAction = PaymentAnalyticsEventAction.AddPayee,
                clickType = ClickType.SELECT
            )
        )

    }

    fun fetchScreenJson(context: Context) {
        // Runs in viewModelScope, so the load is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            // Loads the low-code screen definition and publishes it once available
            val sbsList = BankingLowcodeHelper.loadScreen(
                defaultScreenResourceId = R.raw.banking_select_payee_by_payment_type,
                screenName = "select_payee_by_payment_type",
                context = context
            )

            // A null result leaves screenEvent untouched, so observers receive nothing.
            if (sbsList != null) {
                screenEvent.value = sbsList
            }
        }
    }

    fun updatePaymentData(
        managedAccount: Account? = null,
        paymentTypeId: String? = null,
        paymentType: String? = null,
        paymentTypeCurrency: String? = null,
        accounts: List<Account>? = null,
    ) {
        // Every argument defaults to null and all five are passed to copy, so omitted fields are
        // cleared rather than kept. For example, updatePaymentData(paymentType = "X") also sets
        // managedAccount and accounts to null.
        payeeData = payeeData.copy(
            managedAccount = managedAccount,
            paymentTypeId = paymentTypeId,
            paymentType = paymentType,
            paymentTypeCurrency = paymentTypeCurrency,
            accounts = accounts,
        )
    }
}
