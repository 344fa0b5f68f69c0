/*
 * Fetches recent beneficiaries through the controller and publishes them as a ViewState:
 * EmptyState for an empty or missing result, InfoView otherwise. Offline and generic errors are
 * only logged, so beneficiariesLiveData keeps its previous value on failure. The private
 * stateEvent is handed to the controller, but nothing here observes it.
 */
package com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.PayeesListItems
import com.lornedor.banking.core.banking.beneficiaries.controller.exclude.BeneficiariesController
import com.lornedor.foundation.common.base.SFoundationBaseActivity
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.ResourceActionsWrapped
import com.lornedor.foundation.data.network.entity.Resource

class BeneficiariesWidgetViewModel(private val beneficiariesController: BeneficiariesController) : ViewModel() {
    private val stateEvent: SingleLiveEvent<Resource<Any?>> = SingleLiveEvent()

    val beneficiariesLiveData = MutableLiveData<ViewState>()

    fun loadBeneficiaries(
        activity: SFoundationBaseActivity,
        fromFutureTransfer: Boolean?
    ) {
        val recentBeneficiariesLiveData =
            ResourceActionsWrapped<PayeesListItems>(
                activity,
                onOfflineError = { SBSLogger.instance.debug("offilne error", "beneficiaries") },
                onGenericError = { SBSLogger.instance.debug("error", "beneficiaries") },
                onLoaded = { responseBen: PayeesListItems? ->
                    publishBeneficiaries(responseBen?.getResolvedBeneficiaries().orEmpty())

                }
            )

        beneficiariesController.fetchRecentBeneficiaries(
            activity,
            recentBeneficiariesLiveData,
            stateEvent,
            fromFutureTransfer
        )

    }

    /**
     * Uses the LiveData value setter, so it has to be called on the main thread; a list of two
     * beneficiaries yields an InfoView holding both.
     */
    fun publishBeneficiaries(list: List<Beneficiary>) {
        if (list.isEmpty()) {
            beneficiariesLiveData.value = ViewState.EmptyState()
        } else {
            beneficiariesLiveData.value =
                ViewState
                    .InfoView(list)
        }

    }
}
