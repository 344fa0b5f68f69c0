package com.lornedor.foundation.message.data.api

import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.RangeAPIService
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

/**
 * Lists the secure messages of one range ("0-19"), newest first, with their latest replies.
 * params[0] is the range. The call runs synchronously, so it must be made off the main thread.
 */
class GetMessageEndPoint(params: List<String?>) : RangeAPIService(params) {

    private fun loadMessages(retrofit: Retrofit?): Resource<*> {
        val range = endpoints?.getOrNull(0) as? String
        val api = retrofit?.create(SendSecureMessageApi::class.java) ?: return toRangeResource(range, null)
        var response: Response<*>? = null
        try {
            response = api.getMessages(authorizationHeader, range).execute()
        } catch (e: IOException) {
            SBSLogger.logException("GetMessageEndPoint", "load messages", e)
        }
        return toRangeResource(range, response)
    }

    override fun fetchRange(retrofit: Retrofit?): Resource<*> = loadMessages(retrofit)

    override fun fetchRangeInfo(retrofit: Retrofit?): Resource<*> = loadMessages(retrofit)
}
