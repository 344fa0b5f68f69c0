/*
 * Fetches transactions for one account through Retrofit as a range-based service. The account
 * identifier and range are read from the base class's endpoints list, while the constructor
 * supplies a subject filter, optional transaction states and extra query parameters. fetchRange
 * and fetchRangeInfo both run the same synchronous request and pass the range and response to
 * toRangeResource.
 */
package com.lornedor.banking.core.banking.transactions.api

import com.lornedor.banking.core.banking.activities.networkentities.TransactionsList
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

class GetTransactionsEndpoint(
    private val parameters: List<Any>,
    private val queryFilter: String?,
    private val transactionStates: Array<TransactionState?>?,
    private val queryMap: Map<String, String>
) : RangeAPIService(parameters) {

    enum class Param {
        CBS_IDENTIFIER, RANGE
    }

    enum class TransactionState {
        RESERVED, UPCOMING, BOOKED
    }

    private fun fetchTransactions(retrofit: Retrofit?): Resource<*> {
        val endpointAPI = retrofit?.create(GetTransactionsEndpointAPI::class.java)

        // The Param ordinals index endpoints: 0 is the identifier and 1 is the range. The state
        // filter lowercases each name, comma-joins them and strips spaces, so [BOOKED, UPCOMING]
        // becomes booked,upcoming.
        val cbsIdentifier = endpoints?.get(Param.CBS_IDENTIFIER.ordinal) as? String
        val range = endpoints?.get(Param.RANGE.ordinal) as String?
        val transactionStateFilter = transactionStates?.map { it?.name?.lowercase() }?.joinToString(", ")?.replace(" ", "")

        var response: Response<TransactionsList>? = null
        try {
            // The final true argument sets forceRefresh on every request.
            val call = endpointAPI?.getTransactions(
                retrieveAndBuildTokenHeader(),
                cbsIdentifier,
                range,
                queryFilter,
                transactionStateFilter,
                queryMap,
                true
            )
            response = call?.execute()
        } catch (e: IOException) {
            // An IOException is only logged here. response stays null, and toRangeResource still
            // receives it.
            SBSLogger.instance.logException(logTag, "loadTransactions", e)
        }

        return toRangeResource(range, response)
    }

    override fun fetchRange(retrofit: Retrofit?): Resource<*> {
        return fetchTransactions(retrofit)
    }

    override fun fetchRangeInfo(retrofit: Retrofit?): Resource<*> {
        return fetchTransactions(retrofit)
    }

    companion object {
        private const val logTag = "GetActivitiesEndpoint"
    }

}
