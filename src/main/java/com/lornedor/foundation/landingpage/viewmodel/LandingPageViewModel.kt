package com.lornedor.foundation.landingpage.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.auth.SBSFoundationAuth
import com.lornedor.foundation.auth.domain.usecases.UpdatePostLoginLocaleUseCaseRequestValue
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import com.lornedor.foundation.data.network.entity.auth.PostLoginLocaleRequestParameters
import com.lornedor.foundation.data.network.entity.customer.CustomerStatus
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.servicelocators.SBSFoundationAuthServiceLocator
import com.lornedor.foundation.user.biometrics.BiometricController
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Handles the logic of the landing page
  */
class LandingPageViewModel(private val biometricController: BiometricController,
                           private val sessionController: SessionController,
                           private val appSessionController: AppSessionController,
                           private val customerController: CustomerController,
                           private val appPinController: AppPinController) : ViewModel() {

    private val _screenContent = MutableLiveData<SBSScreenViewDTO>()
    val screenContentData: LiveData<SBSScreenViewDTO>
        get() = _screenContent

    //Welcome page
    private val _welcomeScreenContent = MutableLiveData<SBSScreenViewDTO>()
    val welcomeContentData: LiveData<SBSScreenViewDTO>
        get() = _welcomeScreenContent

    // Contains result of fetchNewToken(): whether the refresh succeeded, and its result
    private val _tokenLiveData = MutableLiveData<Pair<Boolean, Result<BearerToken>>>()
    val tokenLiveData: LiveData<Pair<Boolean, Result<BearerToken>>>
        get() = _tokenLiveData

    // The ID token of the last sign-in; the session controller keeps access and refresh tokens only
    private var idToken: String? = null

    // Access to analytics controller for tracking events
    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)

    /**
     * Returns if pin exist
     */
    fun hasAppPin(): Boolean {
        val pin = appPinController.getPin()
        return !pin.isNullOrEmpty()
    }

    /**
     * Returns if biometric is enabled
     */
    fun isBiometricEnabled(): Boolean {
        return biometricController.isBiometricEnabled() && biometricController.isBiometricAvailable()
    }

    /**
     * Loading the content of the screen
     */
    fun loadScreenContent() {
        viewModelScope.launch {
            val content = FoundationLowCodeHelper.loadLowCodeScreen(R.raw.x, "landing_page", ApplicationConfiguration.getInstance().getContext())
            content?.let { _screenContent.value = it }
        }
    }

    //Welcome page
    fun loadWelcomeScreenContent() {
        viewModelScope.launch {
            val content = FoundationLowCodeHelper.loadLowCodeScreen(R.raw.d0, "welcome_page", ApplicationConfiguration.getInstance().getContext())
            content?.let { _welcomeScreenContent.value = it }
        }
    }

    /**
     * Fetches a new token and posts the result to [tokenLiveData]
     */
    fun fetchNewToken(sbsFoundationAuth: SBSFoundationAuth) {
        viewModelScope.launch {
            val result = sbsFoundationAuth.refreshToken()
            _tokenLiveData.value = Pair(result is Result.Success, result)
        }
    }

    /**
     * Hands the tokens of the sign-in to the foundation's auth object (claims, digital access) and
     * updates the user's locale on the identity provider.
     */
    fun saveAuth(sbsFoundationAuth: SBSFoundationAuth) {
        val accessToken = sessionController.getAccessToken() ?: return
        val refreshToken = sessionController.getRefreshToken() ?: return
        sbsFoundationAuth.saveSession(
            ApplicationConfiguration.getInstance().getContext(),
            BearerToken(accessToken, sessionController.getExpiresIn() ?: 0, 1800, refreshToken, idToken)
        )
        updateUserLocaleOnKeycloak(sbsFoundationAuth)
    }

    /**
     * Call controller for setting app in debug mode
     */
    fun setAppSessionMode(isDebug: Boolean) {
        appSessionController.setDebug(isDebug)
    }

    /**
     * Track login in with [errorMessage] analytics event
     */
    fun trackBiometricLoginFailed(errorMessage: String) {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.BiometricLoginFailed,
                FoundationAnalyticsCategory.Login(FoundationAnalyticsCategory.Login.LoginLogoutAnalyticsSubCategory.BiometricLogin),
                ClickType.SELECT,
                AnalyticsEventAction.ErrorMessageDisplayed,
                mapOf("error_message" to errorMessage)
            )
        )
    }

    /**
     * Track login with biometric success analytics event
     */
    fun trackBiometricLoginSuccess() {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.BiometricLoginSuccess,
                FoundationAnalyticsCategory.Login(FoundationAnalyticsCategory.Login.LoginLogoutAnalyticsSubCategory.BiometricLogin),
                ClickType.SELECT,
                AnalyticsEventAction.LoginByBiometricSuccess
            )
        )
    }

    /**
     * Call controller to reset the app process
     */
    fun resetAppSession() {
        appSessionController.setPaused(false)
    }


    /**
     * Call controller to get access token
     */
    fun getAccessToken(): String? {
        return sessionController.getRefreshToken()
    }

    /**
     * Saves the access token, refresh token, id token and the expiry time locally
     */
    fun saveTokens(
        accessToken: String,
        refreshToken: String,
        idToken: String,
        accessTokenExpirationTime: Int,
    ) {
        this.idToken = idToken
        sessionController.saveSession(accessToken, refreshToken, idToken, accessTokenExpirationTime)
    }

    private var pending: Boolean = false
    fun setPending(value: Boolean) {
        pending = value
    }

    /**
     * Get current customer status
     */

    fun getCustomerStatus(): CustomerStatus.STATUS_CUSTOMER {
        return SBSFoundation.getAuth().getCustomerStatus(token = sessionController.getAccessToken())
    }

    /**
     * Retrieve session bundle.
     */
    fun getSessionBundle(): Bundle? {
        return sessionController.getExtras()
    }

    /**
     * Save bundle in session.
     */
    fun saveSessionBundle(bundle: Bundle?) {
        sessionController.setExtras(bundle)
    }

    /**
     * Update current user locale on Keycloak.
     */
    fun updateUserLocaleOnKeycloak(sbsFoundationAuth: SBSFoundationAuth) {
        viewModelScope.launch {
            val updatePostLoginLocaleUseCase = SBSFoundationAuthServiceLocator.updatePostLoginLocaleUseCase()

            val claims = sbsFoundationAuth.getClaims() ?: return@launch
            val userLogin = claims.optString("user") ?: return@launch
            val accessToken = sbsFoundationAuth.getBearerToken()?.accessToken ?: return@launch
            val tokenSource = SBSFoundation.getTokenSource() ?: return@launch

            val updatePostLoginLocaleUseCaseRequestValue = UpdatePostLoginLocaleUseCaseRequestValue(
                PostLoginLocaleRequestParameters(
                    uuid = userLogin,
                    locale = java.util.Locale.getDefault().toLanguageTag()
                )
            )
            val result = updatePostLoginLocaleUseCase.updatePostLoginLocale(accessToken, updatePostLoginLocaleUseCaseRequestValue)
            try {
                // Refresh the access token only when the response's "result" flag is true
                if (result is Result.Success<*> && (result.data as JsonObject).get("result").asBoolean) {
                    sbsFoundationAuth.refreshToken()
                }
            } catch (e: Exception) {
                SBSLogger.logException("LandingPageViewModel", e = e)
            }
        }
    }

}
