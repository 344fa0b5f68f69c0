/*
 * Pages payment records for the Android Paging library, using range strings such as "0-19" as page
 * keys. loadInitial asks for the first range and loadAfter asks for the range named by the
 * previous page's key. Both build a GetPaymentsEndpoint through buildEndpoint, wrap it in a
 * RangeNetworkRepository and load it synchronously. On an error status, only the status and error
 * are copied into a new Resource and posted to the shared errorLiveData, and the paging callback
 * is not invoked for that load. loadBefore always returns an empty page, so the list only grows
 * forward.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.paging.PageKeyedDataSource

import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.RangeNetworkRepository
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource

class PaymentsDataSource(private var accountId: String?, private var executionType: String?,
                         private var status: String?,
                         private val errorLiveData: SingleLiveEvent<Any?>) : PageKeyedDataSource<String, GetPaymentsResponse>() {

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, GetPaymentsResponse>) {
        // Subtracting one from the page size gives the upper bound of the first range: a
        // requestedLoadSize of 20 becomes 19, giving the range string "0-19".
        val buildParams = buildInitialParams(params.requestedLoadSize - 1)

        val endpoint = buildEndpoint(buildParams)
        val repository = RangeNetworkRepository(endpoint)

        val resource = repository.loadRange()
        if (resource.status == Resource.STATUS.ERROR) {
            errorLiveData.postValue(toErrorResource(resource))
        } else {
            // A payload that is not a List yields an empty page. The null previous key marks this
            // as the first page, and the next key comes from formatRange with the page size.
            callback.onResult(resource.data.data as? List<GetPaymentsResponse> ?: emptyList(),
                    null,
                    resource.data.formatRange(params.requestedLoadSize)
            )
        }
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, GetPaymentsResponse>) {
        val buildParams = buildParams(params.key)

        val endpoint = buildEndpoint(buildParams)
        val repository = RangeNetworkRepository(endpoint)

        val resource = repository.loadRangeInfo()
        if (resource.status == Resource.STATUS.ERROR) {
            errorLiveData.postValue(toErrorResource(resource))
        } else {
            // The key returned here is passed to the next loadAfter call, which puts it first in
            // the endpoint params.
            callback.onResult(resource.data?.data as? List<GetPaymentsResponse> ?: emptyList(),
                    //Load next range
                    resource.data.formatRange(params.requestedLoadSize))
        }
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, GetPaymentsResponse>) {
        // An empty result with a null adjacent key tells the Paging library there is nothing
        // before the first page.
        callback.onResult(ArrayList(), null)
    }

    /**
     * Builds the params for the first range of items, from 0 to [loadSize]
     */
    fun buildInitialParams(loadSize: Int): MutableList<String> {
        // The template has already placed loadSize into the text, so String.format has no
        // arguments to fill in.
        return buildParams(String.format("0-$loadSize"))
    }

    /**
     * Range value followed by the payment status filter
     **/
    private fun buildParams(range: String): MutableList<String> {
        // The range string goes at index 0 and "ACTIVE" at index 1 of the list passed to
        // GetPaymentsEndpoint.
        val list = mutableListOf<String>()
        list.add(range)
        list.add("ACTIVE")
        return list
    }

    private fun buildEndpoint(buildParam: MutableList<String>): RangeAPIService {
        // accountId is passed as given, even when null; a null status or executionType falls back
        // to "ACTIVE" or "RECURRING".
        return GetPaymentsEndpoint(buildParam, accountId,
                status ?: "ACTIVE",
                executionType ?: "RECURRING")
    }

    /**
     * Any data in the failed response is dropped, and the result is typed as Any so it can be
     * posted to errorLiveData.
     */
    private fun toErrorResource(response: Resource<*>): Resource<Any> {
        val resource = Resource<Any>()
        resource.status = response.status
        resource.error = response.error

        return resource
    }

    companion object {}
}
