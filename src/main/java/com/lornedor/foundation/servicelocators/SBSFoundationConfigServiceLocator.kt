package com.lornedor.foundation.servicelocators

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.network.HTTPUtils
import com.lornedor.foundation.config.data.repositories.DefaultSBSFoundationConfigRepository
import com.lornedor.foundation.config.data.repositories.source.remote.ConfigService
import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository
import com.lornedor.foundation.config.domain.usecases.DefaultGetBankReferenceDataUseCase
import com.lornedor.foundation.config.domain.usecases.DefaultGetConsentsStageConfigurationUseCase
import com.lornedor.foundation.config.domain.usecases.DefaultGetMasterListUseCase
import com.lornedor.foundation.config.domain.usecases.DefaultSearchLanguageUseCase
import com.lornedor.foundation.config.domain.usecases.GetBankReferenceDataUseCase
import com.lornedor.foundation.config.domain.usecases.GetConsentsStageConfigurationUseCase
import com.lornedor.foundation.config.domain.usecases.GetMasterListUseCase
import com.lornedor.foundation.config.domain.usecases.SearchLanguageUseCase

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Like the auth locator, this reads the gateway URL on first access, so SBSFoundation must be
 * configured before any config use case is requested.
 */
internal object SBSFoundationConfigServiceLocator {

    /**
     * This client is separate from the one in SBSFoundationAuthServiceLocator, so config calls use
     * their own connection pool.
     */
    private val okHttpClient =
        HTTPUtils
            .addLoggingInterceptor(OkHttpClient.Builder())
            .build()

    private val retrofit =
        Retrofit.Builder()
            .baseUrl(SBSFoundation.instance.server.gatewayUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

    private val configService: ConfigService = retrofit.create(ConfigService::class.java)

    /**
     * Written only inside synchronized(this) in createConfigRepository.
     */
    @Volatile
    private var configRepository: SBSFoundationConfigRepository? = null


    /**
     * Provides [DefaultGetBankReferenceDataUseCase] to the caller. If repository has not been created yet,
     * it creates a new [DefaultSBSFoundationConfigRepository].
     */
    fun getBankReferenceDataUseCase(): GetBankReferenceDataUseCase =
        DefaultGetBankReferenceDataUseCase(getConfigRepository())

    /**
     * Provides [DefaultGetConsentsStageConfigurationUseCase] to the caller. If repository has not been created yet,
     * it creates a new [DefaultSBSFoundationConfigRepository].
     */
    fun getConsentsStageConfigurationUseCase(): GetConsentsStageConfigurationUseCase =
        DefaultGetConsentsStageConfigurationUseCase(getConfigRepository())

    /**
     * Provides [DefaultGetMasterListUseCase] to the caller. If repository has not been created yet,
     * it creates a new [DefaultSBSFoundationConfigRepository].
     */
    fun getMasterListUseCase(): GetMasterListUseCase =
        DefaultGetMasterListUseCase(getConfigRepository())

    /**
     * Provides [DefaultSearchLanguageUseCase] to the caller. If repository has not been created yet,
     * it creates a new [DefaultSBSFoundationConfigRepository].
     */
    fun searchLanguageUseCase(): SearchLanguageUseCase =
        DefaultSearchLanguageUseCase(getConfigRepository())

    /**
     * Public, unlike its auth counterparts, so outside callers share the repository that the use
     * cases use. The lock keeps concurrent first calls from building two.
     */
    fun getConfigRepository(): SBSFoundationConfigRepository =
        synchronized(this) {
            configRepository ?: createConfigRepository()
        }

    /**
     * Must be called with the lock held, since it publishes the new repository to
     * configRepository.
     */
    private fun createConfigRepository(): SBSFoundationConfigRepository {
        return DefaultSBSFoundationConfigRepository(configService).also {
            configRepository = it
        }
    }

}
