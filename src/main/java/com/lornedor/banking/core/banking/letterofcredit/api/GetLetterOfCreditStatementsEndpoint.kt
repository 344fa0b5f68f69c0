/*
 * Loads statements for one authorization as a range-based resource. The caller passes values in
 * params in the order set by Params, and both range entry points run the same synchronous load.
 * The loader builds the request from those values, blocks until the server answers, and turns the
 * range and the response, or null after a network failure, into a Resource through
 * toRangeResource.
 */
package com.lornedor.banking.core.banking.letterofcredit.api

import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditStatements
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import java.io.IOException
import retrofit2.Response
import retrofit2.Retrofit

internal class GetLetterOfCreditStatementsEndpoint(
    params: List<Any?>
) : RangeAPIService(params) {

    // Positions of the request values inside params
    enum class Params {
        /**
         * Each constant's ordinal is the index read from endpoints, so reordering constants
         * changes which value each request field receives.
         */
        RANGE,
        ID,
        CONTRACT_REFERENCE,
        TYPE
    }

    /**
     * let on this returns the block's last expression, so the result is whatever toRangeResource
     * returns.
     */
    private fun loadStatements(retrofit: Retrofit?) = let {
        val authorizationHeader = retrieveAndBuildTokenHeader()
        val endpoint = retrofit?.create(LetterOfCreditAPIs::class.java)

        // as? turns a missing or non-String entry into null instead of throwing, and Retrofit
        // leaves null query values out of the URL.
        val range: String? = endpoints?.get(Params.RANGE.ordinal) as? String
        val id: String? = endpoints?.get(Params.ID.ordinal) as? String
        val contractReference: String? = endpoints?.get(Params.CONTRACT_REFERENCE.ordinal) as? String
        val type: String? = endpoints?.get(Params.TYPE.ordinal) as? String

        val call = endpoint?.getStatements(authorizationHeader!!, id, contractReference, type, range)

        var response: Response<List<LetterOfCreditStatements>>? = null
        try {
            // execute blocks the current thread until the server answers, so this must run off the
            // main thread.
            response = call?.execute()
        }catch (e: IOException){
            val TAG = GetLetterOfCreditStatementsEndpoint::class.simpleName
            // Only IOException is caught; response then stays null and is still passed on, while
            // other exceptions propagate to the caller.
            SBSLogger.error(TAG?: "", "initialLoad() - ${e.stackTraceToString()}")
        }

        toRangeResource(range, response)
    }

    override fun fetchRange(retrofit: Retrofit?): Resource<RangeResponse<Any>> {
        return loadStatements(retrofit)
    }

    /**
     * Identical to fetchRange: both send the same request with the same range.
     */
    override fun fetchRangeInfo(retrofit: Retrofit?): Resource<RangeResponse<Any>> {
        return loadStatements(retrofit)
    }
}
