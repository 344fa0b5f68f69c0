/*
 * Drives deletion of a standing order from the future-transfer detail screen and relays the
 * outcome back to it. deleteStandingOrder attaches error callbacks to one shared resource, then
 * hands that resource to FinanceController together with the confirmation manager. Generic and
 * offline errors reach the screen through listener. The confirmation flow's final state string
 * arrives through flowCompleted or flowFailed and is posted to message. Callers therefore read
 * outcomes by setting listener and observing getMessageValue.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.detail

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

/**
 * View Model per la schermata dei dettagli dei trasferimenti futuri.
 */
class FutureTransfersDetailsViewModel : ConfirmableActionViewModel() {
    /**
     * The same resource is kept across calls, so observers added in deleteStandingOrder also serve
     * later deletions.
     */
    private var resource: MutableLiveData<Resource<Any>> = MutableLiveData()
    private var controller: FinanceController? = FinanceController()
    val message = MutableLiveData<String?>()
    var listener: DeleteStandingOrderListener? = null

    /**
     * Rimuove lo standing order e si mette in ascolto sulla risposta.
     *
     * @param id id dello standing order da rimuovere.
     * @param lifecycle lifecycle owner su cui osservare la risposta.
     * @param manager gestore dell'operazione da confermare.
     */
    fun deleteStandingOrder(
        id: String,
        lifecycle: LifecycleOwner,
        manager: ConfirmableActionManager
    ) {
        // Registra le callback di errore e di assenza di rete sulla risorsa
        if (!resource.hasObservers()) {
            // The callbacks are registered only while the resource has no observers, so repeated
            // deletions don't stack duplicate callbacks. Each callback passes the resource's
            // current error, or null when that error is not an SBSFoundationException.
            resource.observeWithCallbacks(lifecycle, onGenericError = {
                listener?.onDeleteResult(
                    Resource.STATUS.ERROR,
                    this.resource.value?.error as? SBSFoundationException
                )
            }, onOfflineError = {
                listener?.onDeleteResult(
                    Resource.STATUS.OFFLINE_ERROR,
                    this@FutureTransfersDetailsViewModel.resource.value?.error as? SBSFoundationException
                )
            })
        }
        // This passes the same resource the callbacks watch, so any result posted to it reaches
        // listener. Nothing happens when controller is null.
        controller?.deleteStandingOrder(
            id,
            manager,
            lifecycle,
            resource
        )
    }

    fun getResourceValue(): MutableLiveData<Resource<Any>> {
        return resource
    }

    fun getMessageValue(): LiveData<String?> {
        return message
    }

    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        // Completion and failure both post the response's state string, or null if any link in the
        // chain is missing. postValue allows this to be called off the main thread.
        message.postValue(confirmableResponse?.data?.attributes?.state)
    }

    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        message.postValue(confirmableResponse?.data?.attributes?.state)
    }

    override fun requestCode(parameters: ConfirmableCodeParameters) {
        SBSLogger.debug(
            FutureTransfersDetailsViewModel::class.simpleName ?: "", "requestCode"
        )
    }

    override fun flowConfirmed(
        actionID: String,
        authCode: String,
        confirmableResponse: ConfirmableResponse?
    ) {
        SBSLogger.debug(
            FutureTransfersDetailsViewModel::class.simpleName ?: "", "flowConfirmed"
        )
    }
}
