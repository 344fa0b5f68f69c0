/*
 * Requests the message categories for one range and hands the response to the inherited
 * createSimpleCallback.
 */
package com.lornedor.foundation.message.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.message.Category
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Lists the categories a new message can be filed under, sorted by state.
 */
class GetMessageCategoriesEndPoint(private val range: String) : APIService(emptyList<Any>()) {

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val api = retrofit.create(SendSecureMessageApi::class.java)
        // The range string is sent as given, and liveData is filled later by the callback, not
        // before the return.
        @Suppress("UNCHECKED_CAST")
        api.getCategories(authorizationHeader, range = range)
            .enqueue(createSimpleCallback(liveData) as Callback<MutableList<Category>>)
        return liveData
    }
}
