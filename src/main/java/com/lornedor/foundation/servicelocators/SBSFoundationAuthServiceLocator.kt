/*
 * Builds the authentication object graph and hands out use cases that sit on top of it. When the
 * object is first touched, one logging OkHttp client is created and shared by two Retrofit
 * instances, one on the auth realm URL and one on the gateway URL, and each yields a service
 * interface. Each public factory call returns a new use case, but the repository inside it is
 * created once, under this object's lock, and then reused. The credentials repository needs the
 * storage that only `init(context)` sets, so `init` must run before the offline-token use cases
 * are requested. `SBSFoundation.instance.server` is read when the object first loads, including on
 * a call to `init`, so that configuration must already be in place.
 */
package com.lornedor.foundation.servicelocators

import android.content.Context

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.auth.data.repositories.DefaultSBSFoundationAuthRepository
import com.lornedor.foundation.auth.data.repositories.DefaultSBSFoundationCredentialsRepository
import com.lornedor.foundation.auth.data.repositories.source.local.DefaultKeyValueStorage
import com.lornedor.foundation.auth.data.repositories.source.local.KeyValueStorage
import com.lornedor.foundation.auth.data.repositories.source.remote.AuthGatewayService
import com.lornedor.foundation.auth.data.repositories.source.remote.AuthService
import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationAuthRepository
import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationCredentialsRepository
import com.lornedor.foundation.auth.domain.usecases.ClearOfflineTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.DefaultClearOfflineTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.DefaultExchangeTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.DefaultGetClientTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.DefaultGetOfflineTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.DefaultLogoutUserUseCase
import com.lornedor.foundation.auth.domain.usecases.DefaultRefreshTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.DefaultUpdatePostLoginLocaleUseCase
import com.lornedor.foundation.auth.domain.usecases.ExchangeTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.GetClientTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.GetOfflineTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.LogoutUserUseCase
import com.lornedor.foundation.auth.domain.usecases.RefreshTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.UpdatePostLoginLocaleUseCase
import com.lornedor.foundation.common.data.DefaultUrlProcessor
import com.lornedor.foundation.common.domain.interfaces.UrlProcessor
import com.lornedor.foundation.common.network.HTTPUtils
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * SBSFoundationAuthServiceLocator class is to inject necessary dependencies to fetch authentication credentials
 */
object SBSFoundationAuthServiceLocator {

    /**
     * Both Retrofit instances use this single client, so they share its interceptors and
     * connection pool.
     */
    private val okHttpClient =
        HTTPUtils
            .addLoggingInterceptor(OkHttpClient.Builder())
            .build()

    /**
     * The realm URL is read once, when the object loads, and later configuration changes do not
     * reach it. Retrofit rejects a base URL whose path does not end in a slash.
     */
    private val authRetrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(SBSFoundation.instance.server.authConfig.realmUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

    /**
     * The gateway URL is taken from the same configuration and is also fixed at load time.
     */
    private val gatewayRetrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(SBSFoundation.instance.server.gatewayUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()

    /**
     * Both service proxies are built eagerly at load time, not on first use.
     */
    private val authService: AuthService =
        authRetrofit.create(AuthService::class.java)

    private val authGatewayService: AuthGatewayService =
        gatewayRetrofit.create(AuthGatewayService::class.java)

    /**
     * Null until the first use case that needs it is requested. It is written only inside the
     * synchronized block.
     */
    @Volatile
    private var authRepository: SBSFoundationAuthRepository? = null

    /**
     * Null until the first offline-token use case is requested. After that it holds a repository
     * bound to the storage that existed at that moment.
     */
    @Volatile
    private var credentialsRepository: SBSFoundationCredentialsRepository? = null

    /**
     * Storage backing the credentials repository, set by [init].
     */
    private var keyValueStorage: KeyValueStorage? = null

    /**
     * Initialises the storage.
     */
    fun init(context: Context) {
        // Repeated calls keep the first storage, and the contexts passed later are ignored.
        if (keyValueStorage == null) {
            keyValueStorage =
                DefaultKeyValueStorage(
                    EncryptSharedPreferences.instance
                        .getSharedPreferences(context, "sbsfoundation_auth")
                )
        }
    }

    /**
     * Provides [DefaultClearOfflineTokenUseCase] to the caller.If repository has not been created it creates
     * a new [DefaultSBSFoundationCredentialsRepository]
     */
    fun clearOfflineTokenUseCase(): ClearOfflineTokenUseCase =
        DefaultClearOfflineTokenUseCase(getCredentialsRepository())

    /**
     * Provides [DefaultExchangeTokenUseCase] to the caller.If repository has not been created it creates a new
     * [DefaultSBSFoundationAuthRepository].
     */
    fun exchangeTokenUseCase(): ExchangeTokenUseCase =
        DefaultExchangeTokenUseCase(getAuthRepository())

    /**
     * Provides [DefaultGetClientTokenUseCase] to the caller.If repository has not been created it creates
     * a new [DefaultSBSFoundationAuthRepository]
     */
    fun getClientTokenUseCase(): GetClientTokenUseCase =
        DefaultGetClientTokenUseCase(getAuthRepository())

    /**
     * Provides [DefaultGetOfflineTokenUseCase] to the caller.If repository has not been created it creates
     * a new [DefaultSBSFoundationCredentialsRepository]
     */
    fun getOfflineTokenUseCase(): GetOfflineTokenUseCase =
        DefaultGetOfflineTokenUseCase(getCredentialsRepository())

    /**
     * Provides [DefaultLogoutUserUseCase] to the caller.If repository has not been created it creates
     * a new [DefaultSBSFoundationAuthRepository]
     */
    fun logoutUserUseCase(): LogoutUserUseCase =
        DefaultLogoutUserUseCase(getAuthRepository())

    /**
     * Provides [DefaultRefreshTokenUseCase] to the caller.If repository has not been created it creates
     * a new [DefaultSBSFoundationAuthRepository]
     */
    fun refreshTokenUseCase(): RefreshTokenUseCase =
        DefaultRefreshTokenUseCase(getAuthRepository())

    /**
     * Provides default use case implementation for --> [DefaultUpdatePostLoginLocaleUseCase]
     * @return [DefaultUpdatePostLoginLocaleUseCase]
     */
    fun updatePostLoginLocaleUseCase(): UpdatePostLoginLocaleUseCase =
        DefaultUpdatePostLoginLocaleUseCase(getAuthRepository())

    /**
     * Provides default use url processor implementation
     * @return [DefaultUrlProcessor]
     */
    fun urlProcessor(): UrlProcessor =
        DefaultUrlProcessor()

    private fun getAuthService(): AuthService = authService

    private fun getAuthGatewayService(): AuthGatewayService = authGatewayService

    /**
     * Throws NullPointerException when `init` has not yet set the storage.
     */
    private fun getKeyValueStorage(): KeyValueStorage = keyValueStorage!!

    /**
     * Checking and creating under the object's lock means two threads that ask at the same time
     * still share one repository. The first caller creates it and the second reads the cached
     * field.
     */
    private fun getAuthRepository(): SBSFoundationAuthRepository =
        synchronized(this) {
            authRepository ?: createAuthRepository()
        }

    private fun createAuthRepository(): SBSFoundationAuthRepository {
        // The client id is read when the repository is first created, not when the object loads.
        return DefaultSBSFoundationAuthRepository(
            SBSFoundation.instance.server.authConfig.clientId,
            getAuthService(),
            getAuthGatewayService()
        ).also {
            // Caching the repository here is what makes later calls reuse it instead of building a
            // new one.
            authRepository = it
        }
    }

    /**
     * Uses the same lock as the auth repository, so creating either one blocks creation of the
     * other.
     */
    private fun getCredentialsRepository(): SBSFoundationCredentialsRepository =
        synchronized(this) {
            credentialsRepository ?: createCredentialsRepository()
        }

    private fun createCredentialsRepository(): SBSFoundationCredentialsRepository {
        // Fails through `getKeyValueStorage` before anything is cached if `init` has not run, so a
        // later call after `init` can still succeed.
        return DefaultSBSFoundationCredentialsRepository(
            getKeyValueStorage()
        ).also { credentialsRepository = it }
    }
}
