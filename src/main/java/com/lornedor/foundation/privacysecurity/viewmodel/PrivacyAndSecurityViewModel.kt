package com.lornedor.foundation.privacysecurity.viewmodel

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Patterns
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.router.controller.PushNotificationsController
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.uicomponents.view.extensions.DialogProperties
import com.lornedor.foundation.user.biometrics.BiometricController
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.Lazy

/***
 *   PrivacyAndSecurityFragment primary helper class
 */
open class PrivacyAndSecurityViewModel(
    private val notificationController: NotificationsServiceController,
    private val biometricController: BiometricController
) : ViewModel() {

    /**
     * Kept protected so subclasses can publish content. Observers only get the read-only
     * screenContent.
     */
    protected val screenContentData = MutableLiveData<SBSScreenViewDTO>()
    private val flyoutData = MutableLiveData<SBSScreenViewDTO>()
    private val notificationStatus = MutableLiveData<Boolean>()
    private val loadingState = MutableLiveData<Boolean>()
    val screenContent: LiveData<SBSScreenViewDTO> = screenContentData
    val flyout: LiveData<SBSScreenViewDTO> = flyoutData
    val notificationState: LiveData<Boolean> = notificationStatus
    val loading: LiveData<Boolean> = loadingState

    /**
     * Indicates if we are returning on the fragment after opening the device's settings from our Intent
     */

    private var settingsReturned: Boolean = false

    /**
     * Resolved from Koin on first use, so building the view model does not require analytics to be
     * registered yet.
     */
    private val analyticsController: Lazy<AnalyticsController> =
        KoinJavaComponent.inject(AnalyticsController::class.java)

    //region Encapsulation methods
    private fun getAnalyticsController(): AnalyticsController {
        return analyticsController.value
    }

    /**
     * Returns a boolean indicating if biometrics are available and currently enabled for this app.
     *
     */
    
    private fun isBiometricsEnabled(): Boolean {
        // Both the in-app enabled flag and device availability must hold. An enabled flag on a
        // device without usable biometrics reads as off.
        return biometricController.isBiometricEnabled() && biometricController.isBiometricAvailable()
    }

    /**
     * @return a boolean indicating if the user is registered and able to receive notifications.
     */

    private fun isPushRegistered(): Boolean {
        // Controllers that are not PushNotificationsController always count as unregistered.
        return if (notificationController is PushNotificationsController) notificationController.isEnabled() else false
    }

    /**
     * Function that tries to load the flyout when the notification preferences are disabled.
     */

    private fun loadNotificationDisableFlyout() {
        // viewModelScope runs on the main thread, so assigning value directly is allowed. A null
        // screen leaves the previous flyout in place.
        viewModelScope.launch {
            val configurationContext: Context =
                ApplicationConfiguration.getInstance().context
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.J,
                "notification_enable",
                configurationContext
            )?.let {
                flyoutData.value = it
            }
            loadingState.value = false
        }
    }

    /**
     * Function that tries to load the flyout when the notification preferences are enabled.
     */

    private fun loadNotificationEnableFlyout() {
        viewModelScope.launch {
            val configurationContext: Context =
                ApplicationConfiguration.getInstance().context
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.I,
                "notification_disable",
                configurationContext
            )?.let {
                flyoutData.value = it
            }
            loadingState.value = false
        }
    }

    /**
     * Function that handles the notifications switch toggle action by opening the corresponding flyout.
     * @param isChecked  a boolean that indicates if the switch is currently checked,that is if the corresponding dialog is displayed with an "enable" or "disable"  button.
     */

    private fun handleNotificationToggle(isChecked: Boolean) {
        // handle the dialog display
        loadingState.value = true
        // isChecked true loads the screen keyed "notification_disable" from R.raw.I and false
        // loads "notification_enable" from R.raw.J, so the keys are inverted relative to the
        // parameter. Both results reach the UI only through flyout.
        if (isChecked) {
            loadNotificationEnableFlyout()
        } else {
            loadNotificationDisableFlyout()
        }
    }

    /**
     * Only PushNotificationsController can unregister the token. For any other controller this
     * does nothing.
     */
    private fun stopObservingNotificationStatus() {
        if (notificationController is PushNotificationsController) {
            notificationController.unregisterPushToken(
                notificationStatus
            )
        }
    }

    // endregion

    //region Public methods

    fun isSettingsReturned() = settingsReturned
    /**
     * Function that returns a map with the switch names and their corresponding states.
     *
     * @return a non-null map with the corresponding switch names and their booleans.
     */
    fun getToggleStates(): Map<String, Boolean> {
        // Insertion order is kept, so callers iterating the map always see the notification switch
        // before the biometrics switch. These keys must match the tags checked in isSwitchEnabled.
        val toggleStates: MutableMap<String, Boolean> = LinkedHashMap()
        toggleStates["notification_switch"] = isNotificationEnabled()
        toggleStates["biometrics_switch"] = isBiometricsEnabled()
        return toggleStates
    }

    /**
     * Function that handles a switch toggle action.
     * Depending on the current notification status it observes or stops observing it,
     * otherwise it opens the corresponding flyout.
     * @param toggleState the current state for a given switch.
     */
    fun onToggleChanged(toggleState: Boolean, lifecycleOwner: LifecycleOwner) {
        // A flyout is shown only when the requested switch state differs from the system
        // notification setting. When they already agree, the registration is resynced directly
        // instead.
        if (toggleState) {
            // user is enabling the push notifications setting
            if (isNotificationEnabled()) { // registers the token again
                observeNotificationStatus(lifecycleOwner)
            } else handleNotificationToggle(true)
        } else {
            // user is disabling the push notifications setting
            if (!isNotificationEnabled()) { // unregisters the token and also stops observing
                stopObservingNotificationStatus()
            } else handleNotificationToggle(false)
        }

    }

    /** Returns the type of biometrics currently enabled
     */
    fun getBiometricsType(): Int {
        return biometricController.getAuthenticatorStatus()
    }

    /**
     * Returns the current notification status
     * @return  a boolean indicating if the user can receive or not notifications
     * */
    protected fun isNotificationEnabled(): Boolean {

        // Controllers that are not PushNotificationsController always report notifications as
        // disabled.
        return if (notificationController is PushNotificationsController) notificationController.isNotificationsEnabled(
            ApplicationConfiguration.getInstance().context
        ) else false
    }

    /**
     * Checks if the passed string corresponds to a valid URL.
     *
     * @param link The string that represent the URL address
     * @return The result of the check
     */
    fun isValidUrl(link: String?): Boolean {
        // A null link is invalid. matches() requires the whole string to be a URL, so a URL
        // surrounded by other text fails.
        return if (link != null) Patterns.WEB_URL.matcher(link)
            .matches() else false
    }

    /**
     * Method that loads the low code screen content that is displayed.
     */
    open fun loadScreenContent() {
        // A null screen leaves the previously loaded content untouched, so observers keep the last
        // screen.
        viewModelScope.launch {
            val configurationContext: Context =
                ApplicationConfiguration.getInstance().context
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.K,
                "privacy_and_security",
                configurationContext
            )?.let {
                screenContentData.value = it
            }
        }
    }

    fun buildUrlWithLanguage(baseUrl: String?): Uri? {

        return baseUrl?.let {
            val languageCode = Locale.getDefault().language
            val builder = Uri.parse(baseUrl).buildUpon()
            builder.appendQueryParameter("language", languageCode)
            // This return leaves buildUrlWithLanguage itself, not just the let block.
            return builder.build()
        }

    }

    fun disableBiometrics() = biometricController.setBiometricEnabled(false)

    /**
     * The following functions set the [.settingsReturned]'s value in
     * order to indicate in the [PrivacyAndSecurityFragment] if
     * we are returning from opening the device's settings from our Intent or not.
     * @param settingsReturned the new value as a boolean
     */
    fun setSettingsReturned(settingsReturned: Boolean) {
        this.settingsReturned = settingsReturned
    }


    fun getSettingsDialogProperties(context: Context): DialogProperties {
        return DialogProperties(
            LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                "privacy_biometrics_setting_register_title"
            ),
            LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                "privacy_biometrics_setting_register_subtitle"
            ),
            true,
            LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                "privacy_biometrics_alert_settings"
            ),
            { dialog: DialogInterface ->
                dialog.dismiss()
                // The dialog is dismissed before the security settings screen opens. The flag is
                // then set so that the next resume of the fragment knows it came back from
                // settings.
                val intent = Intent()
                intent.action = Settings.ACTION_SECURITY_SETTINGS
                ContextCompat.startActivity(context, intent, null)
                // startActivity returns at once, so the flag is already true by the time the
                // fragment resumes.
                setSettingsReturned(true)
            },
            LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                "privacy_biometrics_alert_negative"
            ),
            { dialog: DialogInterface -> dialog.dismiss() },
            true
        )
    }

    /**
     *  Enables biometrics on the app
     */
    fun enableBiometrics() {
        biometricController.setBiometricEnabled(true)
    }
    // endregion


    //region analytics tagging

    fun trackDisableBiometricClick() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.DisableBiometric,
                FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.PrivacyAndSecurity
                ),
                clickType = ClickType.SELECT,
                AnalyticsEventAction.DisableBiometric
            )
        )
    }

    fun trackDisableNotificationClick() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.DisableNotification,
                FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.PrivacyAndSecurity
                ),
                clickType = ClickType.SELECT,
                AnalyticsEventAction.DisableNotification
            )
        )
    }

    fun trackEnableBiometricClick() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.EnableBiometric,
                FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.PrivacyAndSecurity
                ),
                clickType = ClickType.SELECT,
                AnalyticsEventAction.EnableBiometric
            )
        )
    }

    fun trackEnableNotificationClick() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.EnableNotification,
                FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.PrivacyAndSecurity
                ),
                clickType = ClickType.SELECT,
                AnalyticsEventAction.EnableNotification
            )
        )
    }

    fun trackManageTrustedDevicesClick() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.ManageTrustedDevices,
                FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.ManageTrustedDevices
                ),
                clickType = ClickType.SELECT
            )
        )
    }

    fun trackResetAppClick() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.ResetAppStep1,
                FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.PrivacyAndSecurity
                ),
                clickType = ClickType.SELECT,
                AnalyticsEventAction.ResetApp
            )
        )
    }


    //endregion

    /***
     *
     * @param tag the tag of the function
     * @return  a boolean indicating if the settings of the corresponding tag is enabled or not
     */

    fun isSwitchEnabled(tag: String): Boolean {
        if (tag == "notification_switch") {
            // The key is the same as the one built in getToggleStates, so both sides of this check
            // come from isNotificationEnabled.
            var enabled = getToggleStates()[tag] != true
            enabled = enabled && isNotificationEnabled()
            return enabled
        } else if (tag == "biometrics_switch") {
            return isBiometricsEnabled()
        }
        // Any tag other than the two switch keys reports the switch as disabled.
        return false
    }

    /***
     * Sets the screen when the app presenting the fragment resumes
     * @param lifecycleOwner the LifecycleOwner to handle the registration of the push token
     */

    fun onResume(lifecycleOwner: LifecycleOwner) {
        val notificationsEnabled = isNotificationEnabled()
        val pushNotificationsEnabled = isPushRegistered()
        // Push registration is resynced only for a user with stored credentials, and only when the
        // system notification setting and push registration disagree. Each resume takes exactly
        // one branch, so screen content is not reloaded on a resume that resyncs.
        if (!notificationsEnabled && pushNotificationsEnabled && SBSFoundation.instance.hasStoredCredentials()) {
            stopObservingNotificationStatus()
        } else if (notificationsEnabled && !pushNotificationsEnabled && SBSFoundation.instance.hasStoredCredentials()) {
            observeNotificationStatus(lifecycleOwner)
        } else {
            loadScreenContent()
        }

    }

    private fun observeNotificationStatus(lifecycleOwner: LifecycleOwner) {
        // notificationStatus is bound to lifecycleOwner, so updates reach it only through that
        // owner's lifecycle.
        notificationController.observe(lifecycleOwner, notificationStatus)
    }

    // endregion

    companion object
}
