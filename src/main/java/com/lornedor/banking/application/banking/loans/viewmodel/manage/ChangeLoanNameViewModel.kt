package com.lornedor.banking.application.banking.loans.viewmodel.manage

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.loans.controller.LoansController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import kotlinx.coroutines.launch
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

/**
 * [ViewModel] class.
 *
 * It is responsible for:
 * - [Properly submitting changes of the loan name.]
 * - [Changes to the screenContent of the loan name change screen.]
 *
 * @property loansController The controller used to manage the loan services.
 * @property screenContent The LiveData for the screen content, to be returned as the view's UI.
 * Can be observed with [screenContentLiveData].
 * @property loanNameChangeLiveData The LiveData for loan name change responses.
 */
class ChangeLoanNameViewModel(private val loansController: LoansController) : ViewModel() {
    private val screenContent = MutableLiveData<SBSScreenViewDTO>()
    val screenContentLiveData: LiveData<SBSScreenViewDTO>
        get() = screenContent

    /**
     * Passed to loansController.updateLoanName as the target for the rename result. It stays
     * public and mutable so the view can observe it.
     */
    val loanNameChangeLiveData = MutableLiveData<Any?>()

    /**
     * Fetches the screen content.
     * It is loaded by [BankingLowcodeHelper] from the "change_loan_name" lowcode screen JSON.
     */
    fun loadScreenContent() {
        // Tied to viewModelScope, so a load still running when the ViewModel is cleared is
        // cancelled and never writes to screenContent.
        viewModelScope.launch {
            // The Context comes from the ApplicationConfiguration singleton, so callers don't have
            // to supply one.
            val ctxt = ApplicationConfiguration.getInstance().context
            val screenJson = BankingLowcodeHelper.loadScreen(
                R.raw.banking_change_loan_name, "change_loan_name", ctxt
            )

            // A null screen leaves the previous value in place and notifies no observer. The value
            // is assigned on the main thread that viewModelScope runs on.
            screenJson?.let { screenContent.value = it }
        }
    }

    /**
     * Requests the BE for changing a loan's name to [loanName].
     *
     * @param owner [LifecycleOwner] to provide to [loansController] request.
     * @param sbsExceptionSingleLiveEvent the event receiving exceptions from the [loansController] request.
     * @param loanId The ID of the loan to change the name for.
     * @param loanName The value to be set as the loan's name.
     */
    fun changeLoanName(
        owner: LifecycleOwner, sbsExceptionSingleLiveEvent: SingleLiveEvent<Any?>,
        loanId: String, loanName: String
    ) = loansController.updateLoanName(
        owner,
        loanNameChangeLiveData,
        sbsExceptionSingleLiveEvent as SingleLiveEvent<SBSFoundationException?>,
        loanId,
        loanName
    )
}
