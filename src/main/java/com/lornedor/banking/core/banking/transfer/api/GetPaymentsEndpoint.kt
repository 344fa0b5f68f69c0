/*
 * Loads payments for the range-based service built on RangeAPIService. Both range fetches run the
 * same synchronous GET, filtered by the account, status and execution type given at construction
 * and by the range string in the parameter list. A network IO failure is logged and leaves the
 * response null. toRangeResource then turns the range and the response into the returned Resource.
 */
package com.lornedor.banking.core.banking.transfer.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

/**
 * Implements the retrieve payments endpoint.
 * Required parameters:
 *   GetPaymentsEndpoint.PARAM.RANGE
 */
class GetPaymentsEndpoint(private val parameters: List<Any>, private val accountId: String?, private val status: String?, private val executionType: String?) : RangeAPIService(parameters) {

    enum class PARAM { RANGE }

    /*
     * Fetch range call.
     */
    override fun fetchRange(instance: Retrofit?): Resource<*> {
        // Range and range-info fetches share one request, so both return the payments for the
        // current range.
        return fetchPayments(instance)
    }

    /*
     * Fetch range info call.
     */
    override fun fetchRangeInfo(instance: Retrofit?): Resource<*> {
        return fetchPayments(instance)
    }

    /*
     * Call the retrieve payments endpoint & map the response values to a Resource object.
     */
    private fun fetchPayments(retrofit: Retrofit?): Resource<*> {
        val bearerToken = authorizationHeader
        var response: Response<List<GetPaymentsResponse>>? = null
        val service = retrofit?.create(GetPaginatedPaymentsEndpointAPI::class.java)
        val range = endpoints?.get(PARAM.RANGE.ordinal) as String?

        try {
            // execute() blocks the calling thread. Only IOException is caught, so after such a
            // failure the response stays null and toRangeResource receives null.
            response = service?.getPaginatedPayments(bearerToken!!,buildQueryFilterMap())?.execute()
        } catch (e: IOException) {
            val TAG = GetPaymentsEndpoint::class.simpleName
            e.printStackTrace()
            SBSLogger.instance.debug(TAG ?: "", "initialLoad() - ${e}")
        }

        return toRangeResource(range, response)
    }

    /**
     * Builds the query: each non-null constructor filter goes in under its API key, with status
     * under "statuses", and "range" is put in every case. For example, accountId "A1", status
     * null, executionType null and range r give {accountId=A1, range=r}.
     */
    fun buildQueryFilterMap(): Map<String, Any?> {
        val map: MutableMap<String, Any?> = HashMap()

        accountId?.let {
            map["accountId"] = it
        }

        executionType?.let {
            map["executionType"] = it
        }

        status?.let {
            map["statuses"] = it
        }

        val range: String? = endpoints?.get(PARAM.RANGE.ordinal) as String?

        map["range"] = range

        return map
    }
}
