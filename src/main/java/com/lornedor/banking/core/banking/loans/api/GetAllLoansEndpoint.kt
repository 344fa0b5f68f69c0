/*
 * Runs the loan list request synchronously for the range service and passes the range with the
 * response to toRangeResource; fetchRange and fetchRangeInfo send the identical request.
 */
package com.lornedor.banking.core.banking.loans.api

import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

class GetAllLoansEndpoint(params: List<*>) : RangeAPIService(params) {

    private fun loadLoans(retrofit: Retrofit?): Resource<*> {
        val authorization = authorizationHeader
        val api: GetAllLoansAPI? = retrofit?.create(GetAllLoansAPI::class.java)
        // Positions 0, 1 and 2 hold relation type, range and stale flag; a value of another type
        // becomes null and is left out of the query.
        val relationType = endpoints?.get(0) as? String
        val range = endpoints?.get(1) as? String
        val allowStale = endpoints?.get(2) as? Boolean
        var response: Response<*>? = null
        val call: Call<List<LoansResponseData>>? = api?.getLoans(
            authorization!!,
            relationType,
            range,
            allowStale
        )
        // A network failure is only logged; response stays null and toRangeResource still receives
        // it.
        try {
            response = call?.execute()
        } catch (e: IOException) {
            SBSLogger.logException("GetAllLoanEndpoint", "load laons", e)
        }
        return toRangeResource(range, response)
    }

    override fun fetchRange(retrofit: Retrofit?): Resource<*> {
        return loadLoans(retrofit)
    }

    override fun fetchRangeInfo(retrofit: Retrofit?): Resource<*> {
        return loadLoans(retrofit)
    }
}
