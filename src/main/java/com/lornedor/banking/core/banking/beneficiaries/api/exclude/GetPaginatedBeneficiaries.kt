/*
 * Fetches pages of beneficiaries, synchronously as a Resource for the paginated base service or
 * asynchronously into LiveData. Both paths send the same query map through
 * GetPaginatedBeneficiariesAPI. The map is built from positional entries of endpoints plus the
 * constructor's optional name query and type.
 */
package com.lornedor.banking.core.banking.beneficiaries.api.exclude

import androidx.lifecycle.MutableLiveData

import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.PayeesListItems
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.PaginatedAPIService
import com.lornedor.foundation.data.network.entity.Resource

import java.io.IOException

import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class GetPaginatedBeneficiaries(private val parameters: List<Any?>, private val query: String?,
                                private val type: String?) : PaginatedAPIService(parameters) {

    /**
     * Each constant's ordinal is the index of its value in endpoints.
     */
    enum class Param {
        PAGE, PER_PAGE, STATE, SORT, PAYMENT_TYPE, FUTURE_TRANSFER_ALLOWED
    }

    /**
     * A value of the wrong type, such as a page stored as a String, is stored as null;
     * filter[name] and filter[type] are added only when non-null.
     */
    private fun buildQueryMap(): Map<String, Any?> {
        val queries = HashMap<String, Any?>()
        queries["page[number]"] = endpoints?.get(Param.PAGE.ordinal) as? Int
        queries["page[size]"] = endpoints?.get(Param.PER_PAGE.ordinal) as? Int
        queries["filter[state]"] = endpoints?.get(Param.STATE.ordinal) as? String
        query?.let { queries["filter[name]"] = query }
        queries["sort"] = endpoints?.get(Param.SORT.ordinal) as? String
        type?.let { queries["filter[type]"] = type }
        queries["include"] = endpoints?.get(Param.PAYMENT_TYPE.ordinal) as? String
        val endpoints = endpoints
        if (endpoints != null) {
            // Only this position is size-checked: with five entries the filter is omitted; with
            // six it is added, uncast, when that entry is non-null.
            val fta = if (endpoints.size > Param.FUTURE_TRANSFER_ALLOWED.ordinal) endpoints else null
            fta?.let {
                fta[Param.FUTURE_TRANSFER_ALLOWED.ordinal]?.let {
                    queries["filter[futureTransferAllowed]"] = it
                }
            }
        }
        return queries
    }

    /**
     * Executes the request synchronously and wraps the response in a resource.
     */
    private fun loadResource(retrofit: Retrofit?) : Resource<PayeesListItems> {
        val authHeader = authorizationHeader
        val service = retrofit?.create(GetPaginatedBeneficiariesAPI::class.java)
        val call = service?.fetchBeneficiaries(authHeader!!, buildQueryMap())
        var response: Response<PayeesListItems>? = null
        // An IOException is logged and leaves response null, so toResource receives null; a null
        // retrofit likewise yields a null call and response.
        try {
            response = call?.execute()
        } catch (e: IOException) {
            SBSLogger.error(GetPaginatedBeneficiaries::class.simpleName ?: "", "initialLoad() - ${e.stackTraceToString()}")
        }
        @Suppress("UNCHECKED_CAST")
        return toResource(response) as Resource<PayeesListItems>
    }

    /**
     * Generic live data subscription
     */
    override fun createEventLiveData(retrofit: Retrofit,
                                     liveData: MutableLiveData<Any>,
                                     singleLiveEvent: SingleLiveEvent<Any?>): MutableLiveData<Any> {
        val authHeader = authorizationHeader
        val service = retrofit.create(GetPaginatedBeneficiariesAPI::class.java)
        val call = service.fetchBeneficiaries(authHeader!!, buildQueryMap())
        // The callback runs asynchronously, so the LiveData is returned before it is filled.
        val callback = createCallback(liveData, singleLiveEvent) as Callback<PayeesListItems>
        call.enqueue(callback)
        return liveData
    }

    /**
     * The first and next pages run the same request; which page comes back depends only on the
     * PAGE entry of endpoints at call time.
     */
    override fun fetchFirstPage(retrofit: Retrofit): Resource<PayeesListItems> = loadResource(retrofit)

    override fun fetchNextPage(retrofit: Retrofit): Resource<PayeesListItems> = loadResource(retrofit)
}
