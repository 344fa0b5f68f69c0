/*
 * Wraps the term deposit network calls used by screens: fetching one deposit's details, loading a
 * ranged list of active and pending deposits, and renaming a deposit. Results go to LiveData
 * supplied by the caller and errors to a SingleLiveEvent. Single-item calls go through the shared
 * NetworkRepository with the NO_CACHE policy, while each list load builds its own
 * RangeNetworkRepository. TermDepositStaleConfig is cleared on start and stop and marked by
 * ensureStale after each list load that does not fail.
 */
package com.lornedor.banking.core.banking.product.termdeposit.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.product.termdeposit.api.GetTermDepositDetailsByIdEndPoint
import com.lornedor.banking.core.banking.product.termdeposit.api.GetTermDepositEndPoint
import com.lornedor.banking.core.banking.product.termdeposit.api.UpdateTermDepositNameEndpoint
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.banking.core.banking.product.termdeposit.entities.TermDepositStaleConfig
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.controller.TermDepositServiceController
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.RangeNetworkRepository
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * networkRepository defaults to a new instance but can be supplied by the caller instead.
 */
class TermDepositController(
    private val termDepositStaleConfig: TermDepositStaleConfig,
    private val networkRepository: NetworkRepository = NetworkRepository()
) :
    TermDepositServiceController {

    /**
     * start and stop both call clearStale, so stale state set by an earlier loadTermDeposits does
     * not carry across them.
     */
    override fun start() {
        termDepositStaleConfig.clearStale()
    }

    override fun stop() {
        termDepositStaleConfig.clearStale()
    }

    fun fetchTermDepositDetails(
        lifecycleOwner: LifecycleOwner,
        id: String,
        customerId: String?,
        liveData: MutableLiveData<Resource<GetTermDepositDetailResponse>?>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<SBSFoundationException?>
    ) {
        // Results go to liveData and errors to the event, both scoped to lifecycleOwner.
        networkRepository.fetch(
            lifecycleOwner,
            GetTermDepositDetailsByIdEndPoint(id, customerId),
            liveData,
            sbsExceptionSingleLiveEvent,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    fun loadTermDeposits(
        isInitial: Boolean,
        liveData: MutableLiveData<RangeResponse<*>?>,
        sbsFoundationExceptionSingleLiveEvent: SingleLiveEvent<SBSFoundationException?>,
        relationType: String?,
        allowStale: Boolean?,
        range: String?
    ) {
        // The endpoint takes its parameters as a positional list: status filter, relation type,
        // allowStale flag and range, with nulls passed through unchanged.
        val rangeNetworkRepository = RangeNetworkRepository(
            GetTermDepositEndPoint(
                listOf(
                    arrayOf("ACTIVE", "PENDING"),
                    relationType,
                    allowStale,
                    range
                )
            )
        )

        // The first load calls loadRange and later loads call loadRangeInfo; both return a
        // Resource directly, and results leave through postValue, which LiveData accepts from any
        // thread.
        val offlineResource = (if (isInitial) {
            // First load
            rangeNetworkRepository.loadRange()
        } else {
            rangeNetworkRepository.loadRangeInfo()
        })
        // Either error status sends the error to the event and nothing to liveData; an error that
        // is not an SBSFoundationException is posted as null.
        if (Resource.STATUS.ERROR == offlineResource.status ||
            Resource.STATUS.OFFLINE_ERROR == offlineResource.status
        ) {
            sbsFoundationExceptionSingleLiveEvent.postValue(offlineResource.error as? SBSFoundationException)
        } else {
            // Runs for every result that is not an error, including the empty-range case below.
            termDepositStaleConfig.ensureStale()
            val errorCode = offlineResource.errorCode
            // 416: the requested range is empty
            if (errorCode == 416) {
                liveData.postValue(RangeResponse(range, emptyList<Any>(), 200))
                return
            }
            // Otherwise the data is posted as it is, which may be null.
            liveData.postValue(offlineResource.data)
        }
    }

    fun updateTermDepositName(
        owner: LifecycleOwner,
        liveData: MutableLiveData<Resource<Void?>?>,
        errorLiveData: SingleLiveEvent<SBSFoundationException?>,
        termDepositId: String,
        updateTermDepositName: String
    ) {
        // liveData.value is set directly, so this must run on the main thread; observers see
        // LOADING before the request starts.
        val resource = Resource<Void?>()
        resource.status = Resource.STATUS.LOADING
        liveData.value = resource
        // The body is a JSON object with the single field customerProductName, e.g.
        // {"customerProductName":"Savings"}.
        val jsonObject = JSONObject()
        jsonObject.put("customerProductName", updateTermDepositName)
        val requestData: String = jsonObject.toString()
        val body = requestData.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The id and the body reach the endpoint as a positional list.
        networkRepository.fetch(
            owner,
            UpdateTermDepositNameEndpoint(listOf(termDepositId, body)),
            liveData,
            errorLiveData,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

}
