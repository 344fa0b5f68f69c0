/*
 * Holds the shared Retrofit services for the bill payment feature. All three services use one
 * OkHttpClient, so they share its logging interceptor and connections. Each service is built on
 * its first request and reused after that. The accounts and customers services point at the
 * foundation server's base URL, and the bill payment service points at billPaymentBaseUrl().
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.Products
import com.lornedor.dbs.app.custom.utils.billPaymentBaseUrl
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.data.network.client.createConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    /**
     * BASIC logs only request and response lines, never headers or bodies. The Authorization header
     * is redacted so bearer tokens never appear in those logs.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
        redactHeader("Authorization")
    }

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * instance. The base URL is read at that first call, not when the object is created.
     */
    private val dbsAccountsApiLazy = lazy {
        Retrofit.Builder()
            .baseUrl(SBSFoundation.server.baseUrl)
            .client(httpClient)
            .addConverterFactory(
                createConverterFactory(
                    listOf(Account::class.java, Products::class.java)
                )
            )
            .build()
            .create(DBSAccountsAPI::class.java)
    }

    private val billPaymentApiLazy = lazy {
        Retrofit.Builder()
            .baseUrl(billPaymentBaseUrl())
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BillPaymentAPI::class.java)
    }

    private val customersApiLazy = lazy {
        Retrofit.Builder()
            .baseUrl(SBSFoundation.server.baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CustomersAPI::class.java)
    }

    fun getDbsAccountsApi(): DBSAccountsAPI {
        return dbsAccountsApiLazy.value
    }

    /**
     * Internal, unlike the other getters, so it can be reached only from this module.
     */
    internal fun getBillPaymentApi(): BillPaymentAPI {
        return billPaymentApiLazy.value
    }

    fun getCustomersApi(): CustomersAPI {
        return customersApiLazy.value
    }
}
