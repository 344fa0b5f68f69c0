/*
 * Wraps the payment and payee network calls. Each method packs its arguments into a positional
 * parameter list, builds the matching endpoint object, and passes it with the caller's LiveData to
 * repository.fetch under NO_CACHE. Results reach the caller only through that LiveData, so no
 * method returns a value. getPaymentTypes is the only call whose result passes through this class
 * first: the loaded types are kept in paymentTypes before being forwarded. The confirm and delete
 * methods also hand a ConfirmableActionManager to their endpoints, and only deletePayee passes a
 * SingleLiveEvent to fetch.
 */
package com.lornedor.banking.core.banking.transfer.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.payees.api.AddPayeeConfirmationEndpoint
import com.lornedor.banking.core.banking.payees.api.ConfirmPayeeEndpoint
import com.lornedor.banking.core.banking.payees.api.DeletePayeeEndpoint
import com.lornedor.banking.core.banking.payees.api.GetPayeeAttributesEndpoint
import com.lornedor.banking.core.banking.payees.api.UpdatePayeeEndpoint
import com.lornedor.banking.core.banking.transfer.api.ConfirmPaymentEndpoint
import com.lornedor.banking.core.banking.transfer.api.DeleteStandingOrderEndpoint
import com.lornedor.banking.core.banking.transfer.api.GetPaymentAttributesEndpoint
import com.lornedor.banking.core.banking.transfer.api.GetPaymentStatusEndpoint
import com.lornedor.banking.core.banking.transfer.api.GetPaymentTypesEndpoint
import com.lornedor.banking.core.banking.transfer.api.PaymentConfirmationEndpoint
import com.lornedor.banking.core.banking.transfer.api.exclude.UpdatePaymentEndpoint
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesResponse
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource

/**
 * The default argument is evaluated on each construction, so every controller built without an
 * argument gets its own new NetworkRepository.
 */
class FinanceController(private val repository: NetworkRepository = NetworkRepository()) {

    /**
     * Holds the last list received by getPaymentTypes. It is empty until a load arrives and is
     * replaced as a whole on each later load. Only this class can reassign it, but callers can
     * still change the contents of the exposed mutable list.
     */
    var paymentTypes = mutableListOf<PaymentTypesData>()
        private set

    fun getPaymentStatus(paymentId: String, lifecycleOwner: LifecycleOwner, paymentStatusResponseLiveData: MutableLiveData<out Resource<*>>) {
        // MutableList.add(index, element) throws unless index is at most the current size, so on
        // this empty list the ID ordinal must be 0. The same rule applies in every method below:
        // entries must be added in ordinal order.
        val params = mutableListOf<Any?>().apply {
            add(GetPaymentStatusEndpoint.Param.ID.ordinal, paymentId)
        }
        val endpoint = GetPaymentStatusEndpoint(params)
        // The fourth argument is null here and in every other method except deletePayee.
        repository.fetch(lifecycleOwner, endpoint, paymentStatusResponseLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun getPayeeAttributes(paymentTypeId: String, lifecycleOwner: LifecycleOwner, attributesResponseLiveData: MutableLiveData<out Resource<*>>) {
        val params = mutableListOf<Any?>().apply {
            add(GetPayeeAttributesEndpoint.Param.ID.ordinal, paymentTypeId)
        }
        val endpoint = GetPayeeAttributesEndpoint(params)
        repository.fetch(lifecycleOwner, endpoint, attributesResponseLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun getPaymentAttributes(paymentTypeId: String, lifecycleOwner: LifecycleOwner, attributesResponseLiveData: MutableLiveData<out Resource<*>>) {
        val params = mutableListOf<Any?>().apply {
            add(GetPaymentAttributesEndpoint.Param.ID.ordinal, paymentTypeId)
        }
        val endpoint = GetPaymentAttributesEndpoint(params)
        repository.fetch(lifecycleOwner, endpoint, attributesResponseLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    /**
     * tag and fromFuturePayment may be null and are still added to the list, so each keeps its
     * slot even when it has no value.
     */
    fun getPaymentTypes(lifecycleOwner: LifecycleOwner, paymentTypesResponseLiveData: MutableLiveData<out Resource<*>>, tag: String?, fromFuturePayment: Boolean?) {
        val params = mutableListOf<Any?>().apply {
            add(GetPaymentTypesEndpoint.Param.TAG.ordinal, tag)
            add(GetPaymentTypesEndpoint.Param.FROM_FUTURE_PAYMENTS.ordinal, fromFuturePayment)
        }
        val endpoint = GetPaymentTypesEndpoint(params)
        // The raw result lands in this intermediate LiveData so that it can be stored in
        // paymentTypes and filtered before the caller sees it. Each call creates a new one with
        // its own observer, and that observer stays registered for as long as lifecycleOwner is
        // active.
        val loadedResource = MutableLiveData<Resource<*>>()
        loadedResource.observe(lifecycleOwner) {
            // The caller's LiveData has an out-projected type, and this cast lets values be posted
            // to it; because generics are erased, nothing is checked at runtime. The it!! throws
            // if a null value is ever delivered.
            @Suppress("UNCHECKED_CAST")
            handlePaymentTypesResponse(paymentTypesResponseLiveData as MutableLiveData<Resource<*>>, it!!)
        }
        repository.fetch(lifecycleOwner, endpoint, loadedResource, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    // Stores the loaded payment types and forwards the resource; unknown states are reported as an error
    fun handlePaymentTypesResponse(paymentTypesResponseLiveData: MutableLiveData<Resource<*>>, resource: Resource<*>) {
        // For example, LOADED_FROM_NETWORK with a response whose data is null stores an empty list
        // and still forwards the resource. A loaded status with a null response stores nothing and
        // posts nothing, so the caller's LiveData keeps its old value.
        when (resource.status) {
            Resource.STATUS.LOADED_FROM_CACHE, Resource.STATUS.LOADED_FROM_NETWORK -> {
                val response = resource.data as PaymentTypesResponse?
                if (response != null) {
                    paymentTypes = response.data?.toMutableList() ?: mutableListOf()
                    paymentTypesResponseLiveData.postValue(resource)
                }
            }
            Resource.STATUS.OFFLINE_ERROR -> {
                paymentTypesResponseLiveData.postValue(resource)
            }
            else -> {
                // Any other status is replaced by a new Resource carrying only STATUS.ERROR, so
                // the original resource's data is not forwarded.
                paymentTypesResponseLiveData.postValue(Resource<Any>().apply { status = Resource.STATUS.ERROR })
            }
        }
    }

    /**
     * A null paymentId creates a payment through PaymentConfirmationEndpoint. A non-null one sends
     * the same body through UpdatePaymentEndpoint.
     */
    fun submitPaymentDetails(paymentBody: PaymentsDetailsRequest, lifecycleOwner: LifecycleOwner, paymentsDetailsResponseLiveData: MutableLiveData<out Resource<*>>, paymentId: String?) {
        val params = mutableListOf<Any?>().apply {
            // The body's slot comes from PaymentConfirmationEndpoint's Param enum and the id's
            // slot from UpdatePaymentEndpoint's, yet one list is given to whichever endpoint is
            // chosen.
            add(PaymentConfirmationEndpoint.Param.PAYMENT_DETAILS_REQUEST.ordinal, paymentBody)
            if (paymentId != null) {
                add(UpdatePaymentEndpoint.Param.ID.ordinal, paymentId)
            }
        }
        val endpoint = if (paymentId == null) PaymentConfirmationEndpoint(params) else UpdatePaymentEndpoint(params)
        repository.fetch(lifecycleOwner, endpoint, paymentsDetailsResponseLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    /**
     * Follows the same pattern as submitPaymentDetails: a null payeeId adds a payee through
     * AddPayeeConfirmationEndpoint, and a non-null one goes through UpdatePayeeEndpoint with the
     * same body.
     */
    fun addPayee(payeeBody: AddPayeeRequest, lifecycleOwner: LifecycleOwner, paymentsDetailsResponseLiveData: MutableLiveData<out Resource<*>>, payeeId: String?) {
        val params = mutableListOf<Any?>().apply {
            add(AddPayeeConfirmationEndpoint.Param.ADD_PAYEE_REQUEST.ordinal, payeeBody)
            if (payeeId != null) {
                add(UpdatePayeeEndpoint.Param.ID.ordinal, payeeId)
            }
        }
        val endpoint = if (payeeId == null) AddPayeeConfirmationEndpoint(params) else UpdatePayeeEndpoint(params)
        repository.fetch(lifecycleOwner, endpoint, paymentsDetailsResponseLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    /**
     * The manager is passed to the endpoint's constructor rather than to fetch; confirmPayment
     * below has the same shape.
     */
    fun confirmPayee(payeeId: String, manager: ConfirmableActionManager, lifecycleOwner: LifecycleOwner, confirmableLiveData: MutableLiveData<out Resource<*>>) {
        val params = mutableListOf<Any?>().apply {
            add(ConfirmPayeeEndpoint.Param.ID.ordinal, payeeId)
        }
        repository.fetch(lifecycleOwner, ConfirmPayeeEndpoint(params, manager), confirmableLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun confirmPayment(paymentId: String, manager: ConfirmableActionManager, lifecycleOwner: LifecycleOwner, confirmableLiveData: MutableLiveData<out Resource<*>>) {
        val params = mutableListOf<Any?>().apply {
            add(ConfirmPaymentEndpoint.Param.ID.ordinal, paymentId)
        }
        repository.fetch(lifecycleOwner, ConfirmPaymentEndpoint(params, manager), confirmableLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun deletePayee(payeeId: String, confirmableActionManager: ConfirmableActionManager, lifecycleOwner: LifecycleOwner, deletePayeeConfirmableLiveData: MutableLiveData<out Resource<*>>, singleLiveEvent: SingleLiveEvent<Any?>) {
        val params = mutableListOf<Any?>().apply {
            add(DeletePayeeEndpoint.Param.ID.ordinal, payeeId)
        }
        // The SingleLiveEvent is passed to fetch as its fourth argument, where every other method
        // passes null.
        repository.fetch(lifecycleOwner, DeletePayeeEndpoint(params,confirmableActionManager), deletePayeeConfirmableLiveData, singleLiveEvent, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun deleteStandingOrder(paymentId: String, manager: ConfirmableActionManager, lifecycleOwner: LifecycleOwner, confirmableLiveData: MutableLiveData<out Resource<*>>) {
        val params = mutableListOf<Any?>().apply {
            add(DeleteStandingOrderEndpoint.Param.ID.ordinal, paymentId)
            // The fixed string "CANCELLED" goes into the STATUS slot, right after the ID.
            add(DeleteStandingOrderEndpoint.Param.STATUS.ordinal, "CANCELLED")
        }
        repository.fetch(lifecycleOwner, DeleteStandingOrderEndpoint(params, manager), confirmableLiveData, null, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }
}
