/*
 * Keeps the signed-in session as a bearer token plus a cached claims object, and answers token,
 * claim, scope and customer-status questions from them. Every refresh goes through refreshToken,
 * which runs on the IO dispatcher under a mutex, sends the current refresh token or else the
 * stored offline token, then stores the new token and its id-token claims and persists the session
 * through the session controller. Logout clears the offline token at once and, under the same
 * mutex, calls the logout use case, dropping the session only when that call succeeds. Claim
 * lookups by key always decode the access token, while tokenClaims may hold id-token claims.
 */
package com.lornedor.foundation.auth

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.auth.domain.usecases.ClearOfflineTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.GetOfflineTokenUseCase
import com.lornedor.foundation.auth.domain.usecases.LogoutUserUseCaseRequestValue
import com.lornedor.foundation.auth.domain.usecases.RefreshTokenUseCaseRequestValue
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.json.JWTUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.data.network.entity.auth.AccessTokenDTO
import com.lornedor.foundation.data.network.entity.auth.AccessTokenQueryFactory
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import com.lornedor.foundation.data.network.entity.auth.LogoutUserQuery
import com.lornedor.foundation.data.network.entity.customer.CustomerStatus
import com.lornedor.foundation.servicelocators.SBSFoundationAuthServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class SBSFoundationAuth {
    internal val exchangeTokenUseCase = SBSFoundationAuthServiceLocator.exchangeTokenUseCase()
    private val refreshTokenUseCase = SBSFoundationAuthServiceLocator.refreshTokenUseCase()
    private val logoutUserUseCase = SBSFoundationAuthServiceLocator.logoutUserUseCase()
    internal val getClientTokenUseCase = SBSFoundationAuthServiceLocator.getClientTokenUseCase()
    /**
     * Assigned from the service locator at the start of every refresh, before it is read.
     */
    private lateinit var getOfflineTokenUseCase: GetOfflineTokenUseCase
    private val refreshLock = Mutex()
    /**
     * Assigned from the service locator on every logout, before it is used.
     */
    private lateinit var clearOfflineTokenUseCase: ClearOfflineTokenUseCase

    private var packageConfig = SBSFoundationPackageConfig("onboarding")
    /**
     * Resolved from Koin only on first access, which happens when a refresh succeeds.
     */
    private val sessionControllerLazy = KoinJavaComponent.inject<SessionController>(SessionController::class.java)
    private val sessionController: SessionController by sessionControllerLazy
    /**
     * Renames the Java getter so it does not clash with the explicit getBearerToken() method
     * below.
     */
    @get:JvmName("bearerTokenValue")
    var bearerToken: BearerToken? = null
        private set
    /**
     * Id-token claims after a refresh or saveSession, access-token claims after a token exchange,
     * and null after logout.
     */
    private var tokenClaims: JSONObject? = null

    /**
     * Coroutines launched by requestAccessToken and logout run here, outside any caller's
     * lifecycle.
     */
    private val authScope = CoroutineScope(Dispatchers.Default)

    /**
     * Returns the cached access token without refreshing, or an Error with an empty exception when
     * there is no session.
     */
    suspend fun getAccessToken(): Result<String> {
        bearerToken?.let {
            return Result.Success(it.accessToken)
        }
        return Result.Error(Exception())
    }

    /**
     * Starts at MISSING_IDENTITY and moves to KYC only when a token is given and its
     * digital_access claim equals the code, e.g. digital_access "banking" with the default code
     * gives KYC, while a null token gives MISSING_IDENTITY.
     */
    fun getCustomerStatus(digitalAccessCode: String = "banking", token: String? = null): CustomerStatus.STATUS_CUSTOMER {
        var customerStatus = CustomerStatus.STATUS_CUSTOMER.MISSING_IDENTITY
        token?.let {
            val tokenClaims = JWTUtils.decodeToken(it)
            val digitalAccess = tokenClaims?.optString("digital_access")
            if (digitalAccess != null && digitalAccess == digitalAccessCode) {
                customerStatus = CustomerStatus.STATUS_CUSTOMER.KYC
            }
        }
        return customerStatus
    }

    /** The token's "scope" claim (space-separated scopes). */
    val scope: String?
        get() = getClaim("scope")
    /**
     * LiveData.value may only be set on the main thread, so call this from a main-thread
     * coroutine; refreshToken returns to the caller's context before the assignment.
     */
    suspend fun fetchToken(liveData: MutableLiveData<Pair<AccessTokenDTO?, Boolean>>, customerId: String? = null) {
        // The second element is the success flag.
        when (val result = refreshToken(customerId)) {
            is Result.Success -> liveData.value = Pair(result.data, true)
            is Result.Error -> liveData.value = Pair(null, false)
        }
    }

    /**
     * One refresh at a time: the identity provider takes a refresh token once, so a refresh started
     * while another runs must send the token that one brings back. The lock is held off the main
     * thread, so a caller whose main-thread scope is gone cannot keep it.
     */
    suspend fun refreshToken(customerId: String? = null): Result<BearerToken> =
        withContext(Dispatchers.IO) { refreshLock.withLock { refreshTokenOnce(customerId) } }

    /**
     * Must run only while holding refreshLock, since it reads and replaces bearerToken.
     */
    private suspend fun refreshTokenOnce(customerId: String?): Result<BearerToken> {
        getOfflineTokenUseCase = SBSFoundationAuthServiceLocator.getOfflineTokenUseCase()
        val offlineToken = getOfflineTokenUseCase.getOfflineToken()
        // The current session's refresh token wins over the stored offline token
        val refresh = bearerToken?.refreshToken ?: offlineToken ?: return Result.Error(null)
        // Without a customerId argument, the customer_id claim of the current access token is
        // used, which is null when there is no session.
        val requestedValues = RefreshTokenUseCaseRequestValue(
            AccessTokenQueryFactory.refreshTokenQuery(
                refresh,
                customerId ?: getClaim("customer_id")
            )
        )

        val result = refreshTokenUseCase.refreshToken(requestedValues) as Result<BearerToken>
        if (result is Result.Success) {
            bearerToken = result.data
            tokenClaims = result.data?.idToken?.let { JWTUtils.decodeToken(it) }
            // Only a successful refresh replaces and persists the session; on Error, the old
            // bearer token and claims stay in place.
            bearerToken?.let { token ->
                sessionController.saveSession(
                    token.accessToken
                    , token.refreshToken
                    , token.idToken
                    , token.expiresIn
                )
            }
        }
        return result
    }

    /**
     * With newToken true, completion runs later on an authScope thread after a refresh; otherwise
     * it runs at once with the cached token, or with an "unauthorized" error when there is none.
     */
    fun requestAccessToken(newToken: Boolean?, completion: (String?, Exception?) -> Unit) {

        // A null flag counts as false, so no refresh happens.
        val requestedNewToken = newToken ?: false
        if (requestedNewToken) {
            authScope.launch {
                val result = refreshToken()
                if (result is Result.Error) {
                    completion(null, result.exception)
                    return@launch
                }
                if (result is Result.Success) {
                    completion(result.data?.accessToken, null)
                    return@launch
                }
            }
            return
        }
        bearerToken?.let {
            completion(it.accessToken, null)
        } ?: completion(null, Exception("unauthorized"))
    }

    /**
     * Gives the cached claims as they are, which may be id-token claims rather than access-token
     * claims.
     */
    fun getClaims(): JSONObject? {
        return tokenClaims
    }

    /**
     * The signed-in user's claims: those of the id token, else those of the access token.
     */
    val userInfo: JSONObject?
        get() = tokenClaims ?: getTokenClaims()

    fun getUserProfile(): JSONObject? = userInfo

    /**
     * The claims of the current access token, decoded on every call; null without a session.
     */
    fun getTokenClaims(): JSONObject? = bearerToken?.let { JWTUtils.decodeToken(it.accessToken) }

    /**
     * The scopes granted to the current access token.
     */
    val scopes: List<String>?
        get() = scope?.split(" ")?.filter { it.isNotEmpty() }

    /**
     * getValue, getUserValue and getProperty all read the access token's claims, not the cached
     * id-token claims.
     */
    fun getValue(key: String): String? = getClaim(key)

    fun getUserValue(key: String): String? = getClaim(key)

    fun getUserData(): JSONObject? = userInfo

    fun getTokenPayload(): JSONObject? = getTokenClaims()

    /**
     * Same as requestAccessToken.
     */
    fun getAccessTokenAsync(newToken: Boolean?, completion: (String?, Exception?) -> Unit) =
        requestAccessToken(newToken, completion)

    fun getProperty(key: String): String? = getClaim(key)

    /**
     * Same as requestAccessToken.
     */
    fun getAccessToken(newToken: Boolean?, completion: (String?, Exception?) -> Unit) =
        requestAccessToken(newToken, completion)

    /**
     * Refreshes the session and gives the new bearer token.
     */
    suspend fun getAccessTokenResult(): Result<BearerToken> = refreshToken()

    fun getBearerToken(): BearerToken? {
        return bearerToken
    }

    /**
     * Decodes the access token on every call. org.json's optString gives "" for an absent key, so
     * null comes only with no session or an undecodable token; a scope claim of "openid profile"
     * yields scopes ["openid", "profile"].
     */
    fun getClaim(key: String): String? {
        var claims: JSONObject? = null
        bearerToken?.let {
            claims = JWTUtils.decodeToken(it.accessToken)
        }
        return claims?.optString(key)
    }

    /**
     * Returns false without a session, and true only when the access token's digital_access claim
     * equals the code.
     */
    fun hasDigitalAccess(digitalAccessCode: String): Boolean {
        bearerToken ?: return false
        getClaim("digital_access")?.let{
            return it == digitalAccessCode
        }
        return false
    }

    private fun initServiceLocator(context: Context) {
        SBSFoundationAuthServiceLocator.init(context)
    }

    /**
     * Completion runs at once when there is no session, or else later on an authScope thread.
     */
    fun logout(completion: (Exception?) -> Unit) {
        // The offline token is cleared even when there is no active session
        clearOfflineTokenUseCase = SBSFoundationAuthServiceLocator.clearOfflineTokenUseCase()
        clearOfflineTokenUseCase.clearOfflineToken()
        // With no session there is nothing to revoke, so no request is sent.
        if (bearerToken == null) {
            completion(null)
            return
        }
        // Shares the lock with refresh, so logout never sends a refresh token that a running
        // refresh is about to replace.
        authScope.launch { refreshLock.withLock {
            // A logout that waited for the lock may find the session already gone.
            val token = getBearerToken() ?: return@withLock completion(null)
            val tokenQuery = LogoutUserQuery(token.accessToken, token.refreshToken)
            // A null result falls through to the else branch and reports "Unknown Error".
            val result = logoutUserUseCase.logoutUser(LogoutUserUseCaseRequestValue(tokenQuery)) as Result<*>?
            when (result) {
                is Result.Error -> {
                    // On failure, the session is kept, so the caller may retry the logout.
                    completion(result.exception ?: Exception("Unknown Error"))
                }
                is Result.Success -> {
                    setTokenClaims(null)
                    setBearerToken(null)
                    completion(null)
                }
                else -> completion(Exception("Unknown Error"))
            }
        } }
    }

    /**
     * Sets the token and its id-token claims directly, without taking the refresh lock or
     * persisting through the session controller.
     */
    fun saveSession(context : Context, token: BearerToken) {
        initServiceLocator(context)
        bearerToken = token
        tokenClaims = token.idToken?.let {
            JWTUtils.decodeToken(it)
        }
    }

    fun saveBearerToken(context: Context, token: BearerToken) = saveSession(context, token)

    fun setTokenClaims(claims: JSONObject?) {
        tokenClaims = claims
    }

    /**
     * Leaves tokenClaims untouched; callers set the claims separately with setTokenClaims.
     */
    fun setBearerToken(token: BearerToken?) {
        bearerToken = token
    }


}
