/*
 * Starts letter of credit network requests and posts their results into LiveData and
 * SingleLiveEvent objects owned by the caller. Three methods hand an endpoint to the injected
 * NetworkRepository with caching turned off, and fetchStatements instead builds a
 * RangeNetworkRepository for each call and posts its result itself. Callers observe the LiveData
 * for data and the SingleLiveEvent for errors.
 */
package com.lornedor.banking.core.banking.letterofcredit.controller

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.letterofcredit.api.GetLOCDocumentContentEndpoint
import com.lornedor.banking.core.banking.letterofcredit.api.GetLetterOfCreditEndPoint
import com.lornedor.banking.core.banking.letterofcredit.api.GetLetterOfCreditStatementsEndpoint
import com.lornedor.banking.core.banking.letterofcredit.api.GetLetterOrCreditUrlContentEndpoint
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.RangeNetworkRepository
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

class LetterOfCreditController(private val networkRepository: NetworkRepository = NetworkRepository()) {

    fun fetchUrlContent(
        owner: LifecycleOwner,
        url: String,
        liveData: MutableLiveData<Any>,
        singleLiveEvent: SingleLiveEvent<Any>
    ) {
        // A LOADING resource is posted before the request starts, so observers can show progress
        // before any result arrives; postValue lets this run off the main thread.
        val resource = Resource<Any>()
        resource.status = Resource.STATUS.LOADING
        liveData.postValue(resource)
        networkRepository.fetch(owner,
            GetLetterOrCreditUrlContentEndpoint(url),
            liveData,
            singleLiveEvent,
            NetworkRepository.CACHE_POLICY.NO_CACHE)

    }

    fun fetchLetterOfCredit(
        lifecycleOwner: LifecycleOwner,
        liveData: MutableLiveData<Any>,
        sbsExceptionSingleLiveEvent: SingleLiveEvent<Any>
    ) {
        // Unlike the URL and document fetches, no LOADING resource is posted first, so observers
        // see nothing until the repository delivers.
        networkRepository.fetch(lifecycleOwner, GetLetterOfCreditEndPoint(), liveData, sbsExceptionSingleLiveEvent, NetworkRepository.CACHE_POLICY.NO_CACHE)
    }

    fun fetchDocumentContent(
        owner: LifecycleOwner,
        statementId: String?,
        partnerIdentifier: String?,
        liveData: MutableLiveData<Any>,
        singleLiveEvent: SingleLiveEvent<Any>
    ) {
        val resource = Resource<Any>()
        resource.status = Resource.STATUS.LOADING
        liveData.postValue(resource)
        networkRepository.fetch(owner,
            GetLOCDocumentContentEndpoint(partnerIdentifier, statementId),
            liveData,
            singleLiveEvent,
            NetworkRepository.CACHE_POLICY.NO_CACHE)

    }

    fun fetchStatements(
        isInitial: Boolean,
        id: String,
        range: String?,
        contractReference: String,
        type: String,
        liveData: MutableLiveData<Any>,
        sbsFoundationExceptionSingleLiveEvent: SingleLiveEvent<Any>
    ) {
        // The endpoint receives its parameters as a list in this exact order (range, id,
        // contractReference, type); range may be null, and reordering the list changes what the
        // endpoint reads at each position.
        val client = RangeNetworkRepository(rangeAPIService = GetLetterOfCreditStatementsEndpoint(listOf(range, id, contractReference, type)))

        // The first page uses loadRange and later pages use loadRangeInfo; either result is
        // returned directly, so this method does not return until that call has completed.
        val resource: Resource<RangeResponse<Any>> =  if (isInitial ) client.loadRange() else client.loadRangeInfo()

        if  ( resource.status == Resource.STATUS.ERROR ) {
            // The safe cast posts null when the error is not an SBSFoundationException, so error
            // observers must handle a null value.
            sbsFoundationExceptionSingleLiveEvent.postValue(resource.error as? SBSFoundationException)
        } else {
            // On success only the RangeResponse payload is posted, not the wrapping Resource, so
            // observers of this LiveData get a different type than the other fetches deliver.
            liveData.postValue(resource.data)
        }
    }

}
