/*
 * Declares the Retrofit calls for trusted devices: list them, read one, remove one and rename one,
 * all under the same devices path. Each call takes the authorization header as an argument, not
 * from an interceptor. The endpoint classes create this interface from their Retrofit instance and
 * queue the Call it returns. Three of the calls ask for a versioned vendor media type through a
 * fixed Accept header; the DELETE call sends none.
 */
package com.lornedor.foundation.trusteddevice.api

import com.lornedor.foundation.data.network.entity.trustedDevice.GetTrustedDeviceStatusDTO
import com.lornedor.foundation.data.network.entity.trustedDevice.RequestUpdateTrustedDevice
import com.lornedor.foundation.data.network.entity.trustedDevice.ResponseTrustedDevices
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface TrustedDeviceAPI {
    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    @GET("/dbs/foundation/confirmables/v1/devices")
    fun getTrustedDevices(@Header("Authorization") authHeader: String,
                          @Query("state") state: String = "enabled",
                          @Query("type") type: String = "push_otp"): Call<ResponseTrustedDevices>

    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    @GET("/dbs/foundation/confirmables/v1/devices/{id}")
    fun getTrustedDevice(@Header("Authorization") authHeader: String,
                          @Path("id") id: String?): Call<GetTrustedDeviceStatusDTO>

    @DELETE("/dbs/foundation/confirmables/v1/devices/{id}")
    fun removeTrustedDevice(@Header("Authorization") authHeader: String,
                            @Path("id") id: String?): Call<Void>

    /**
     * The new name goes in the JSON body. The reply is parsed as a single Data item, not the list
     * wrapper.
     */
    @Headers("Accept: application/vnd.fidor.de; version=1,text/json")
    @PUT("/dbs/foundation/confirmables/v1/devices/{id}")
    fun updateTrustedDevice(@Header("Authorization") authHeader: String,
                           @Path("id") id: String?,
                            @Body requestUpdateTrustedDevice: RequestUpdateTrustedDevice): Call<ResponseTrustedDevices.Data>
}
