/*
 * A process-wide singleton that sets up the library and hands out its shared services. A host
 * calls initialize(context) once. It clears a deletable cache folder and the image cache, records
 * the app version, sets up the dependency module, sets fileProviderAuthority, loads fallback
 * strings, registers the process lifecycle listener and starts an asynchronous security-provider
 * install. withServer must run before server is read. The auth and config objects are created on
 * first access and then reused. Analytics, remote config and force update fall back to defaults
 * when no custom instance is held. Many members return the same value under a second JVM name for
 * Java callers.
 */
package com.lornedor.foundation

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.security.ProviderInstaller
import com.lornedor.foundation.analytics.AnalyticsManager
import com.lornedor.foundation.auth.SBSFoundationAuth
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.di.SBSFoundationModule
import com.lornedor.foundation.common.fsm.ApplicationStateMachineRouter
import com.lornedor.foundation.common.lifecycle.ProcessLifecycleListener
import com.lornedor.foundation.common.utils.clearImageCache
import com.lornedor.foundation.common.utils.wipeOut
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.json.JSONResourceReader
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.SBSFoundationConfig
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPController
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSConfig
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.remoteconfig.ForceUpdate
import com.lornedor.foundation.remoteconfig.RemoteConfigManager
import com.lornedor.foundation.update.AppVersion
import java.io.File
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

object SBSFoundation {

    /**
     * Exposes the object itself as a static field, so Java code can reach it without going through
     * INSTANCE.
     */
    @JvmField
    val instance: SBSFoundation = this

    @JvmStatic
    fun getInstance(): SBSFoundation = this

    /**
     * The same object under the name Java callers of the former companion use.
     */
    object Companion {
        @JvmStatic
        fun getInstance(): SBSFoundation = SBSFoundation
    }

    /**
     * Uses the custom manager when one is held; otherwise uses the AnalyticsManager object itself.
     */
    val analyticsManager: AnalyticsManager
        get() = customAnalyticsManager ?: AnalyticsManager

    val remoteConfigManager: RemoteConfigManager
        get() = customRemoteConfigManager ?: RemoteConfigManager

    val forceUpdate: ForceUpdate
        /**
         * With no custom instance, every read builds a new ForceUpdate, so state kept on one
         * returned instance is not seen by the next read.
         */
        @JvmName("forceUpdateValue") get() = if (customForceUpdate != null) customForceUpdate as ForceUpdate else ForceUpdate()

    /**
     * Assigned only by withServer, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var server: SBSFoundationServer
        private set

    private var authInstance: SBSFoundationAuth? = null

    /**
     * auth, sessionManager, Auth() and getAuth() all return the single instance that getAuth
     * creates lazily.
     */
    val auth: SBSFoundationAuth
        @JvmName("auth") get() = getAuth()

    /**
     * The session of the signed-in user: its tokens, claims and access-token requests.
     */
    val sessionManager: SBSFoundationAuth
        get() = getAuth()

    /**
     * Reads through getAuth, so the first read also creates the auth object.
     */
    val bearerToken: BearerToken?
        get() = getAuth().getBearerToken()

    private var config: SBSFoundationConfig? = null

    private var customAnalyticsManager: AnalyticsManager? = null

    private var customRemoteConfigManager: RemoteConfigManager? = null

    private var customForceUpdate: ForceUpdate? = null

    /**
     * Assigned only in initialize, as the package name plus ".sbsfoundation.file_provider". For
     * example, com.example.app becomes com.example.app.sbsfoundation.file_provider.
     */
    lateinit var fileProviderAuthority: String

    var sessionIdentifier: String? = null

    /**
     * The JVM names keep the property accessors from clashing with the explicit getTokenSource and
     * setTokenSource, which would otherwise have the same JVM signatures.
     */
    @get:JvmName("tokenSourceValue")
    @set:JvmName("tokenSourceValue")
    var tokenSource: String? = null

    fun getTokenSource(): String? = tokenSource

    fun setTokenSource(tokenSource: String?) {
        this.tokenSource = tokenSource
    }

    // Created on first access and reused afterwards.
    fun getAuth(): SBSFoundationAuth {
        if (authInstance == null) {
            authInstance = SBSFoundationAuth()
        }
        return authInstance!!
    }

    @Suppress("FunctionName")
    fun Auth(): SBSFoundationAuth = getAuth()

    fun getUserInfo(): JSONObject? = getAuth().userInfo

    /**
     * Hands completion the current access token, or a refreshed one when newToken is true.
     */
    fun fetchAccessToken(newToken: Boolean?, completion: (String?, Exception?) -> Unit) =
        getAuth().requestAccessToken(newToken, completion)

    fun trackScreen(screenName: String) = analyticsManager.trackScreenView(screenName)

    fun trackEvent(eventName: String) = analyticsManager.logEvent(eventName)

    // Created on first access and reused afterwards.
    fun getConfig(context: Context): SBSFoundationConfig {
        // Only the context passed on the first call is used to build the config; the context on
        // later calls is ignored.
        if (config == null) {
            config = SBSFoundationConfig(context)
        }
        return config!!
    }

    /**
     * Renamed for the same reason as tokenSource: getLowCodeConfig and setLowCodeConfig would
     * clash with the default accessors.
     */
    @get:JvmName("lowCodeConfigValue")
    @set:JvmName("lowCodeConfigValue")
    var lowCodeConfig: SBSConfig? = null

    fun getLowCodeConfig(): SBSConfig? = lowCodeConfig

    fun setLowCodeConfig(config: SBSConfig?) {
        lowCodeConfig = config
    }

    /**
     * The Koin delegate resolves on first read, so the PushOTPController definition must be
     * registered by then.
     */
    private val injectedPushOTPController: PushOTPController by KoinJavaComponent.inject(PushOTPController::class.java)

    val pushOTPController: PushOTPController
        @JvmName("pushOTPControllerValue") get() = injectedPushOTPController

    fun getPushOTPController(): PushOTPController = injectedPushOTPController

    fun getForceUpdate(): ForceUpdate = forceUpdate

    var appVersion: String? = null
        private set

    /**
     * Stored credentials mean a security alias that is neither null nor blank. Calling this also
     * triggers the Koin lookup.
     */
    fun hasStoredCredentials(): Boolean =
        !SBSFoundation.pushOTPController.security.getAlias().isNullOrBlank()

    // Accessibility Overlay Protection is enabled by default.
    private var enableOverlayProtection: Boolean? = true

    val isOverlayProtectionEnabled: Boolean
        @JvmName("overlayProtectionEnabled") get() = isOverlayProtectionEnabled()

    fun isOverlayProtectionEnabled(): Boolean {
        // A null set through setEnableOverlayProtection counts as enabled, so only an explicit
        // false turns protection off.
        return enableOverlayProtection ?: true
    }

    private fun cleanUpDeletableFiles(context: Context) {
        // Any failure is logged and swallowed, so initialize goes on even when the cache cannot be
        // cleared.
        try {
            wipeOut(File(context.cacheDir, "foundationDeletableDir"))
            context.clearImageCache()
        } catch (exception: Exception) {
            SBSLogger.logException(exception = exception)
        }
    }

    private fun loadLocalization(context: Context) {
        // The strings are registered as fallbacks under the FOUNDATION package, read as JSON from
        // a raw resource.
        LocalizationUtils.setFallbackStrings(LowCodeController.PACKAGE.FOUNDATION, JSONResourceReader(context.resources, R.raw.k).jsonObject)
    }

    private fun initDependencyModule(context: Context) {
        SBSFoundationModule(context).initDependencies()
    }

    private fun registerLifecycleListener() {
        // The same router goes to the configuration and to the lifecycle listener, so both drive
        // one state machine.
        val applicationStateMachineRouter = ApplicationStateMachineRouter()
        ApplicationConfiguration.getInstance().setRouter(applicationStateMachineRouter)
        ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleListener(applicationStateMachineRouter, null))
    }

    private fun installSecurityProvider(context: Context) {
        // The install runs asynchronously, so initialize returns before either callback fires; a
        // failure is only logged.
        ProviderInstaller.installIfNeededAsync(context, object : ProviderInstaller.ProviderInstallListener {
            override fun onProviderInstalled() {
                SBSLogger.info("Message", "Security provider installed successfully!!")
            }

            override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
                SBSLogger.error("Message", "Security provider installation failed errorCode: $errorCode")
            }
        })
    }

    /**
     * Returns the object so that initialize can be chained onto it.
     */
    fun withServer(server: SBSFoundationServer): SBSFoundation {
        this.server = server
        return this
    }

    fun setEnableOverlayProtection(enableOverlayProtection: Boolean?) {
        this.enableOverlayProtection = enableOverlayProtection
    }

    fun setOverlayProtectionEnabled(enableOverlayProtection: Boolean?) = setEnableOverlayProtection(enableOverlayProtection)

    fun initialize(context: Context) {
        // Cache cleanup runs first, before this call does anything else.
        cleanUpDeletableFiles(context)
        appVersion = AppVersion(context).versionName
        initDependencyModule(context)
        // This is the only assignment of the lateinit authority, so reading it before initialize
        // throws.
        fileProviderAuthority = context.packageName + ".sbsfoundation.file_provider"

        loadLocalization(context)
        registerLifecycleListener()
        installSecurityProvider(context)
    }

}
