/*
 * Runs the app's entry screen, which shows either a login landing page or a welcome unlock page
 * and drives the sign-in flows behind each. Login uses the AppAuth authorization-code flow: it
 * fetches the issuer configuration, sends the browser request with a PendingIntent back to this
 * activity, then exchanges the returned code for tokens. Unlock uses the biometric prompt or the
 * app PIN screen, then asks the view model for a fresh token. Both paths end in
 * handleLoginSuccess, which routes by customer status. The view model holds the state shared
 * between steps: the session mode, the pending flag, the stored routing bundle and the tokens.
 */
package com.lornedor.foundation.landingpage.view

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.view.Gravity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import com.lornedor.components.floatDpToPx
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.model.TextViewAttributes
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.biometrics.utils.BiometricUtils
import com.lornedor.foundation.common.base.AuthenticationInterface
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.configuration.changeenvironment.ManageNamespace
import com.lornedor.foundation.common.configuration.router.RoutingAction
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.common.utils.ImageUtils
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.customer.CustomerStatus
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.landingpage.LandingPageDataProvider
import com.lornedor.foundation.landingpage.WelcomePageDataProvider
import com.lornedor.foundation.landingpage.utils.AppAuthUtils
import com.lornedor.foundation.landingpage.utils.SBSHosts
import com.lornedor.foundation.landingpage.viewmodel.LandingPageViewModel
import com.lornedor.foundation.lowcode.config.LowCodeConfig
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.onboarding.OnBoardingResult
import com.lornedor.foundation.remoteconfig.RemoteConfigKey
import com.lornedor.foundation.trusteddevice.viewmodel.ManageTrustedDevicesViewModel
import com.lornedor.foundation.uicomponents.view.extensions.createDialogWithActions
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.HttpException
import java.util.concurrent.Executor

/**
 * Entry activity that picks login or unlock from stored token, PIN and force-update state. It also
 * handles redirect intents from email links and from the authorization browser.
 */
class LandingPageActivity : MainActivity(), AuthenticationInterface {

    private lateinit var executor: Executor
    /**
     * Built once in initBiometricPrompt and reused for every unlock attempt, so unlockApp must not
     * run before onCreate.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Kept so the receiver can dismiss an earlier reconnection banner before showing a new one.
     */
    private var snackbar: Snackbar? = null
    private val viewModel: LandingPageViewModel by viewModel()
    private val trustedDevicesViewModel: ManageTrustedDevicesViewModel by viewModel()
    private val appAuthUtils: AppAuthUtils by inject()

    companion object {
        // Extra set on the PendingIntent that the authorization browser returns through, so a
        // launch that carries it can be recognised as a pending login.
        private const val KEY_APP_AUTH_PENDING_INTENT = "AppAuthPendingIntent"
    }

    /**
     * Observers are attached before handleIntent starts any screen or token load, so the results
     * have a handler. The broadcast receiver registered here is unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideAppBar()
        viewModel.setAppSessionMode(true)
        initBiometricPrompt()
        initObserver()
        handleAppAuthPendingIntent()
        handleIntent(intent)
        trustedDevicesViewModel.removeTrustedDeviceIfNeeded(this)
        trackEvent("landing_page")
        val intentFilter = IntentFilter(SBSErrorActivity.internetConnectedAction)
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    /**
     * A redirect that reaches the running activity is processed here. Only handleIntent runs on
     * this path; the pending flag from handleAppAuthPendingIntent is set only in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleIntent(intent)
        }
    }

    /**
     * Shows the login screen.
     */
    private fun showLoginScreen() {
        viewModel.loadScreenContent()
    }

    /**
     * Shows the unlock screen.
     */
    private fun showUnlockScreen() {
        viewModel.loadWelcomeScreenContent()
    }

    /**
     * initiates the authentication process.
     */
    private fun startAuthorization() {
        createAuthServiceConfig()
    }

    /**
     * Launches execution of routing action.
     */
    private fun launchRoutingAction(routingAction: RoutingAction, extras: Bundle) {
        // Only the DECRYPTED_PUSH extra is copied from the source bundle. The result comes back
        // through routingActionLauncher, whatever the result code.
        val intent = routingAction.createIntent(this)
        extras.getSerializable("DECRYPTED_PUSH")?.let {
            intent.putExtra("DECRYPTED_PUSH", it)
        }
        routingActionLauncher.launch(intent)
    }

    /**
     * Maps the customer status to the next screen. KYC customers may first be sent to a stored
     * routing action, and MISSING_IDENTITY customers always go to PIN creation. A null status does
     * nothing, and any other status shows an error dialog.
     */
    private fun onBoardingResult(onBoardingResult: OnBoardingResult?) {
        when (onBoardingResult?.status) {
            CustomerStatus.STATUS_CUSTOMER.KYC -> {
                SBSFoundation.instance.analyticsManager.setUserProperty(
                    name = "user_type",
                    value = "onboarded"
                )
                // tryRouteFromExtras returns true when it has already launched a routing action,
                // so PIN creation is skipped in that case.
                if (!tryRouteFromExtras()) {
                    NavigationUtility.navigateToScreen(
                        this,
                        NavigationUtility.Screen.CREATE_APP_PIN
                    )
                }
            }

            CustomerStatus.STATUS_CUSTOMER.MISSING_IDENTITY -> {
                SBSFoundation.instance.analyticsManager.setUserProperty(
                    name = "user_type",
                    value = "registered"
                )
                NavigationUtility.navigateToScreen(this, NavigationUtility.Screen.CREATE_APP_PIN)
            }

            null -> Unit

            else -> createDialogWithActions(
                message = R.string.onboarding_error_message,
                positiveButton = R.string.dialog_positive_button,
                positiveAction = { dialog ->
                    dialog.dismiss()
                }
            )
        }
    }

    /**
     * Listener for landing page actions, so it ignores every action string except "perform_login".
     * Session mode is switched on before the authorization flow starts.
     */
    private fun performLogin(action: String) {
        if (action == "perform_login") {
            viewModel.setAppSessionMode(true)
            startAuthorization()
        }
    }

    private fun performTokenExchange(response: AuthorizationResponse) {
        SBSLogger.debug(
            tag = "LandingPageActivityperformTokenExchange() Response",
            message = "Authorization response received"
        )
        // The exchange request carries the authorization code from the redirect response. It is
        // sent asynchronously, and the result arrives in onTokenResponse.
        val tokenExchangeRequest = response.createTokenExchangeRequest()

        // Perform the token exchange with backend using the authorization code
        appAuthUtils.authorizationService.performTokenRequest(tokenExchangeRequest) {
                tokenResponse,
                exception
            ->
            onTokenResponse(tokenResponse, exception)
        }
    }

    /**
     * Tokens are saved only when the access, refresh and ID tokens are all present. In every other
     * case the method only logs.
     */
    private fun onTokenResponse(
        tokenResponse: TokenResponse?,
        exception: AuthorizationException?
    ) {
        if (tokenResponse != null) {
            if (tokenResponse.accessToken != null &&
                tokenResponse.refreshToken != null &&
                tokenResponse.idToken != null
            ) {
                // The expiration time is absolute in milliseconds and is turned into seconds
                // remaining. For example, an expiry 300000 ms after now is saved as 300. If the
                // expiry is null, nothing is saved and login does not complete, but the debug line
                // below still logs.
                tokenResponse.accessTokenExpirationTime?.let {
                    viewModel.saveTokens(
                        accessToken = tokenResponse.accessToken!!,
                        refreshToken = tokenResponse.refreshToken!!,
                        idToken = tokenResponse.idToken!!,
                        accessTokenExpirationTime = ((it - System.currentTimeMillis()) / 1000).toInt()
                    )
                    handleLoginSuccess()
                }
                SBSLogger.debug(
                    tag = "LandingPageActivity UserLogin",
                    message = " Access Token received"
                )
            }
        } else {
            if (exception != null) {
                exception.printStackTrace()
                SBSLogger.error(
                    tag = "LandingPageActivity UserLogin",
                    message = "Failed to fetch login data with exception $exception"
                )
            } else {
                SBSLogger.error(
                    tag = "LandingPageActivity UserLogin",
                    message = "Failed to fetch login data"
                )
            }
        }
    }

    /**
     * The drawable arrives in a callback. It is dropped if contentContainer is null at that point.
     */
    private fun setBackgroundImage(imageURL: String?, defaultImageId: Int?) {
        LowCodeController.setImageDrawableFromCDN(
            this,
            imageURL,
            null,
            defaultImageId
        ) { backgroundDrawable, _ ->
            val background = contentContainer ?: return@setImageDrawableFromCDN
            background.background = backgroundDrawable
        }
    }

    /**
     * The banner appears only on the login state, never while the unlock page applies.
     */
    private fun showInternetReconnected() {
        if (!shouldUnlockApp()) {
            contentContainer?.let { view ->
                val customView = SBSInformationPanel(this).apply {
                    configure(
                        text = LocalizationUtils.getLocalizedString(
                            PACKAGE.FOUNDATION,
                            "landing_internet_reconnected_description"
                        ),
                        panelType = SBSInformationPanel.PanelType.SUCCESS,
                        titleText = TextViewAttributes(
                            LocalizationUtils.getLocalizedString(
                                PACKAGE.FOUNDATION,
                                "landing_internet_reconnected_title"
                            ),
                            null,
                            typography = SBSTextView.SBSTextViewStyle.SUBHEAD_BOLD.label
                        )
                    )
                    setIconImageDrawable(IconUtils.getIconDrawable(this@LandingPageActivity, "wifi"))
                }
                // An empty, transparent snackbar is used as a host, and the information panel is
                // inserted as its first child. Its layout is moved to the top, with a 44 dp margin
                // and no padding.
                snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG).also {
                    it.view.setBackgroundColor(Color.TRANSPARENT)
                }
                val snackbarLayout = snackbar?.view as FrameLayout
                (snackbarLayout.layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = Gravity.TOP
                    topMargin = 44f.floatDpToPx(this@LandingPageActivity)
                    snackbarLayout.layoutParams = this
                }
                snackbarLayout.setPadding(0, 0, 0, 0)
                snackbarLayout.addView(customView, 0)
                snackbar?.show()
            }
        }
    }

    /**
     * Builds a code-flow request with the "openid" scope and any extra parameters, then opens the
     * browser.
     */
    private fun startAuthorizationRequest(
        configuration: AuthorizationServiceConfiguration,
        params: Map<String, String>?
    ) {
        val authRequest = AuthorizationRequest.Builder(
            configuration,
            SBSFoundation.instance.server.authConfig.clientId,
            ResponseTypeValues.CODE,
            Uri.parse(
                SBSFoundation.instance.server.authConfig.redirectUri
            )
        )
            .setScope("openid")
            .setAdditionalParameters(params)
            .build()

        SBSLogger.debug("LandingPageActivity UserLogin", authRequest.configuration.toJsonString())
        SBSLogger.debug("LandingPageActivity UserLogin", params.toString())
        // From Android 12 a PendingIntent must state its mutability, and it is mutable here so the
        // library can add the authorization response to it. Older versions use FLAG_UPDATE_CURRENT
        // instead.
        val pendingIntentFlags = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_MUTABLE
            else -> PendingIntent.FLAG_UPDATE_CURRENT
        }
        try {
            appAuthUtils.authorizationService.performAuthorizationRequest(
                authRequest,
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(
                        this,
                        LandingPageActivity::class.java
                    ).putExtra(KEY_APP_AUTH_PENDING_INTENT, true),
                    pendingIntentFlags
                )
            )
        } catch (exception: ActivityNotFoundException) {
            exception.printStackTrace()
            SBSLogger.error(
                tag = "LandingPageActivity UserLogin",
                message = "Default browser not found with exception $exception"
            )

            showMessage(PACKAGE.FOUNDATION, "global_enable_default_browser")
        }
    }

    /**
     * Result launchers must be registered before the activity is started, which is why they are
     * field initializers.
     */
    private val unlockAppPinLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onUnlockAppPinResult(it)
    }

    private val routingActionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onRoutingActionResult(it)
    }

    private fun launchAppPinUnlock() {
        // If no intent is resolved for "unlock_app_pin", nothing is launched.
        FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(this, "unlock_app_pin")?.let {
            unlockAppPinLauncher.launch(it)
        }
    }

    /**
     * Listener for welcome page actions, so it acts only on "unlock_app" and only when the network
     * check passes. Biometrics are used when enabled; otherwise the PIN screen opens.
     */
    private fun unlockApp(action: String) {
        if (action == "unlock_app") {
            if (ensureNetwork(PACKAGE.FOUNDATION)) {
                if (viewModel.isBiometricEnabled()) {
                    biometricPrompt.authenticate(promptInfo)
                } else {
                    launchAppPinUnlock()
                }
            }
        }
    }

    private fun onUnlockAppPinResult(result: ActivityResult) {
        // Only a successful PIN unlock fetches a new token. A cancelled PIN screen leaves the
        // welcome page as it is.
        if (result.resultCode == Activity.RESULT_OK) {
            fetchLandingScreen()
        }
    }

    private fun onRoutingActionResult(result: ActivityResult) {
        // Always continues to the biometric-enable screen, whatever result the routing action
        // returned.
        NavigationUtility.navigateToScreen(this, NavigationUtility.Screen.BIOMETRIC_ENABLE)
    }

    /**
     * The returned value reflects the callback only if it runs before this function returns;
     * otherwise it stays false. A null app version also gives false.
     */
    private fun checkIfForceUpdateRequired(): Boolean {
        var forceUpdateRequired = false
        SBSFoundation.instance.appVersion?.let { currentVersion ->
            SBSFoundation.instance.forceUpdate.checkForceUpdate(
                currentVersion,
                RemoteConfigKey.MIN_VERSION.value
            ) {
                // An error result, or success data that is not a Boolean, counts as a required
                // update.
                forceUpdateRequired = if (it is Result.Success) {
                    it.data as? Boolean ?: true
                } else {
                    true
                }
            }
        }
        return forceUpdateRequired
    }

    private fun handleAppAuthPendingIntent() {
        if (intent.hasExtra(KEY_APP_AUTH_PENDING_INTENT)) {
            viewModel.setPending(true)
        }
    }

    /**
     * The session is reset and session mode switched off before navigation. The auth object is
     * saved after the next screen has been requested.
     */
    private fun handleLoginSuccess() {
        viewModel.resetAppSession()
        viewModel.setAppSessionMode(false)
        onBoardingResult(OnBoardingResult(viewModel.getCustomerStatus()))
        viewModel.saveAuth(SBSFoundation.instance.auth)
    }

    /**
     * The spinner is hidden again by the tokenLiveData observer when the refresh result arrives.
     */
    private fun fetchLandingScreen() {
        setLoadingVisible(true)
        viewModel.fetchNewToken(SBSFoundation.instance.auth)
    }

    private fun createAuthServiceConfig() {
        // Fetches the issuer's discovery document asynchronously; the outcome arrives in
        // onAuthServiceConfigCreated.
        AuthorizationServiceConfiguration.fetchFromIssuer(
            Uri.parse(SBSFoundation.instance.server.authConfig.issuer)
        ) { serviceConfiguration, exception ->
            onAuthServiceConfigCreated(serviceConfiguration, exception)
        }
    }

    private fun onAuthServiceConfigCreated(
        serviceConfiguration: AuthorizationServiceConfiguration?,
        exception: AuthorizationException?
    ) {
        // A fetch exception is only logged. If both arguments are null, nothing happens.
        when {
            exception != null -> {
                exception.printStackTrace()
                SBSLogger.error("LandingPageActivity UserLogin", exception.toString())
            }
            serviceConfiguration != null -> {
                // Waits for the analytics manager to be ready and uses the map it returns as extra
                // authorization parameters. Because it runs in lifecycleScope, the wait is
                // cancelled if the activity is destroyed.
                lifecycleScope.launch {
                    val additionalParameters =
                        SBSFoundation.instance.analyticsManager.awaitReady()
                    startAuthorizationRequest(serviceConfiguration, additionalParameters)
                }
            }
        }
    }

    private fun initBiometricPrompt() {
        // The main executor delivers prompt callbacks on the UI thread, where they can touch views
        // and the view model.
        executor = ContextCompat.getMainExecutor(this)
        biometricPrompt =
            BiometricPrompt(
                this,
                executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(
                        errorCode: Int,
                        errString: CharSequence
                    ) {
                        super.onAuthenticationError(errorCode, errString)
                        // Only lockout errors fall back to the PIN screen, after tracking the
                        // failure. Other errors, such as a user cancel, leave the welcome page
                        // shown.
                        when (errorCode) {
                            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                                viewModel.trackBiometricLoginFailed(errString.toString())
                                launchAppPinUnlock()
                            }
                        }
                    }

                    override fun onAuthenticationSucceeded(
                        result: BiometricPrompt.AuthenticationResult
                    ) {
                        super.onAuthenticationSucceeded(result)
                        // A biometric unlock follows the same path as a PIN unlock: reset the
                        // session, then fetch a new token.
                        viewModel.resetAppSession()
                        fetchLandingScreen()
                    }
                }
            )

        promptInfo = BiometricUtils.buildPromptInfo(false)
    }

    /**
     * Login actions from the generated views reach performLogin through the data provider.
     */
    private fun createLandingPageUI(screenContent: SBSScreenViewDTO) {
        val dataProvider = LandingPageDataProvider(
            actionListener = ::performLogin
        )
        val viewModelFactory = SBSFoundationViewModelFactory(this, dataProvider, PACKAGE.FOUNDATION)

        screenContent.backgroundImage?.let { imageURL ->
            setBackgroundImage(ImageUtils.lookupString(imageURL), ImageUtils.getDrawableResourceId(imageURL, this))
        }

        ManageNamespace.attachTapListener(this)

        // Old bottom views are replaced rather than added to. Start and end padding are zeroed,
        // while top and bottom padding are kept.
        screenContent.bottomElements?.let {
            blurContainer?.removeAllViews()
            bottomLayout?.removeAllViews()
            bottomLayout?.apply { setPaddingRelative(0, paddingTop, 0, paddingBottom) }
            val uiElements = viewModelFactory.createViews(it)
            uiElements.forEach { uiElement ->
                addBottomView(uiElement)
            }
        }
    }

    private fun createWelcomeScreenUI(screenContent: SBSScreenViewDTO) {
        trackEvent("welcome_page")

        screenContent.backgroundImage?.let { imageURL ->
            val imageName = ImageUtils.lookupString(imageURL)
            // When the image name has no drawable resource, the configured default welcome
            // background is used. If that is also missing, the id stays null.
            val resID = ImageUtils.getDrawableResourceId(imageURL, this) ?: LowCodeConfig.configuration?.defaultImageConfig?.defaultWelcomeBackground
            setBackgroundImage(imageName, resID)
        }

        // An absent given_name claim gives an empty welcome name.
        val name = SBSFoundation.instance.auth.getClaim("given_name") ?: ""

        val dataProvider = WelcomePageDataProvider(
            welcomeName = name,
            actionListener = ::unlockApp
        )
        val viewModelFactory = SBSFoundationViewModelFactory(this, dataProvider, PACKAGE.FOUNDATION)

        val contents = screenContent.contents

        blurContainer?.removeAllViews()
        val uiElements = viewModelFactory.createViews(contents)
        // Each content element is followed by a spacer view.
        uiElements.forEach { uiElement ->
            addToContent(uiElement)
            addToContent(createSpace())
        }

        screenContent.bottomElements?.let {
            bottomLayout?.removeAllViews()
            bottomLayout?.apply { setPaddingRelative(0, paddingTop, 0, paddingBottom) }
            val bottomUiElements = viewModelFactory.createViews(it)
            bottomUiElements.forEach { uiElement ->
                addBottomView(uiElement)
            }
        }
    }

    private fun getRoutingAction(extras: Bundle): RoutingAction? {
        val obj = extras.getSerializable("KEY_ROUTING_ACTION")
        // Returns null when the key is absent or holds a value of another type.
        return obj as? RoutingAction
    }

    /**
     * Handled in this order: store routing extras, email verification redirect, email change
     * redirect, authorization response, and finally the default screen choice. The first match
     * returns.
     */
    private fun handleIntent(intent: Intent) {
        val extras = intent.extras
        // Extras that carry a routing action are stored, so tryRouteFromExtras can still use them
        // after the login round trip.
        extras?.takeIf { getRoutingAction(it) != null }?.let {
            viewModel.saveSessionBundle(it)
        }
        SBSLogger.debug(
            tag = "LandingPageActivity",
            message = "handle intent result ${intent.data}"
        )
        // This is a substring match on the host. A verified email starts a new login straight
        // away.
        if (intent.data?.host?.contains(SBSHosts.EMAIL_VERIFICATION_DONE.hostName) == true) {
            SBSFoundation.instance.analyticsManager.logEvent(
                SBSHosts.EMAIL_VERIFICATION_DONE.hostName
            )
            performLogin("perform_login")
            return
        }
        if (intent.data?.host?.contains(SBSHosts.CHANGE_EMAIL_DONE.hostName) == true) {
            SBSFoundation.instance.analyticsManager.logEvent(
                SBSHosts.CHANGE_EMAIL_DONE.hostName
            )
            // After an email change, the session is logged out and the login page is loaded before
            // authorization restarts.
            SBSFoundation.instance.auth.logout { }
            showLoginScreen()
            performLogin("perform_login")
            return
        }
        val authResponse = AuthorizationResponse.fromIntent(intent)
        if (authResponse != null) {
            performTokenExchange(authResponse)
        } else {
            // A plain launch is not a login return, so the pending flag is cleared before the
            // unlock or login screen is chosen.
            viewModel.setPending(false)
            if (shouldUnlockApp()) {
                showUnlockScreen()
            } else {
                showLoginScreen()
            }
        }
    }

    private fun initObserver() {
        // The spinner is hidden even when the content is null.
        viewModel.screenContentData.observe(this) { screenDTO ->
            screenDTO?.let {
                createLandingPageUI(it)
            }
            setLoadingVisible(false)
        }
        viewModel.welcomeContentData.observe(this) { screenDTO ->
            screenDTO?.let {
                createWelcomeScreenUI(it)
            }
            setLoadingVisible(false)
        }
        viewModel.tokenLiveData.observe(this) { result ->
            setLoadingVisible(false)
            // The first value of the pair is the success flag, and the second is the result used
            // for errors.
            if (result.first) {
                viewModel.trackBiometricLoginSuccess()
                handleLoginSuccess()
            } else {
                val networkError = result.second as? Result.Error
                // True only for HTTP 400 with an error field equal to "invalid_grant". For
                // example, a 400 with "invalid_request" falls through to the default error model.
                val isInvalidGrant =
                    (networkError?.exception as? HttpException)
                        ?.takeIf { exception -> exception.code() == 400 }
                        ?.let { networkError?.errorResponse?.sbsErrorResponse?.optString("error") } ==
                        "invalid_grant"
                val isUnAuthorized = (networkError?.exception as? HttpException)
                    ?.takeIf { exception -> exception.code() == 401 }
                    ?.let { true } ?: false
                val errorModel = when {
                    // An invalid grant and a 401 share the 401 error model. A null model from
                    // getErrorModel falls back to the default below.
                    isInvalidGrant || isUnAuthorized -> getErrorModel(401)
                    else -> SBSErrorActivity.SBSErrorModel()
                }
                showError(errorModel ?: SBSErrorActivity.SBSErrorModel())
            }
        }
    }

    /**
     * All three must hold. For example, a stored token with no app PIN shows the login page
     * instead.
     */
    private fun shouldUnlockApp(): Boolean {
        return !checkIfForceUpdateRequired() &&
                viewModel.getAccessToken().isNullOrBlank().not() &&
                viewModel.hasAppPin()
    }

    /**
     * The current intent's own routing action takes priority. The stored session bundle is cleared
     * when used, so it routes at most once.
     */
    private fun tryRouteFromExtras() : Boolean {

        val extras = intent.extras
        val sessionBundle = viewModel.getSessionBundle()

        val sourceBundle = when {
            extras != null && getRoutingAction(extras) != null -> extras
            // the stored session bundle is only used when the launching intent carries extras
            extras != null && sessionBundle != null && getRoutingAction(sessionBundle) != null -> {
                viewModel.saveSessionBundle(null)
                sessionBundle
            }
            else -> null
        }

        sourceBundle?.let {
            getRoutingAction(it)?.let { routingAction ->
                launchRoutingAction(routingAction, it)
                return true
            }
        }
        return false
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.action?.let {
                if (it == SBSErrorActivity.internetConnectedAction) {
                    snackbar?.dismiss()
                    val handler = Handler(Looper.getMainLooper())
                    // Waits 800 ms on the main thread before showing the banner. Any banner
                    // already shown was dismissed just above.
                    handler.postDelayed({
                        showInternetReconnected()
                    }, 800)
                }
            }
        }
    }
}
