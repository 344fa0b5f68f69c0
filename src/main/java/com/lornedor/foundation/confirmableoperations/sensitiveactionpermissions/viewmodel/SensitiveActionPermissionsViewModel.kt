/*
 * Drives the sensitive-action permissions screen on top of the shared privacy and security view
 * model. It loads a low-code screen definition into screenContentData, reads switch states by key,
 * and checks each toggle change before it is applied. When a switch is turned on while
 * notifications are off and the notification setting has not been shown yet, it pushes true into
 * screen and does not call the parent, so the UI can ask first.
 */
package com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.privacysecurity.viewmodel.PrivacyAndSecurityViewModel
import com.lornedor.foundation.user.biometrics.BiometricController
import kotlinx.coroutines.launch

/**
 * View model handling sensitive action screen business logic.
 */
class SensitiveActionPermissionsViewModel(
    notificationController: NotificationsServiceController,
    biometricController: BiometricController
) :
    PrivacyAndSecurityViewModel(
        notificationController,
        biometricController
    ) {

    // Emits true when notifications have to be enabled before a toggle can be switched on
    private val mutableScreen = MutableLiveData<Any>()
    val screen: LiveData<Any> = mutableScreen

    override fun loadScreenContent() {
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context
            // If the loader returns null, screenContentData keeps its previous value; postValue
            // lets the result be delivered from the coroutine.
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.V3_sensitive_action_permissions,
                "sensitive_action_permissions",
                context
            )?.apply { screenContentData.postValue(this) }
        }
    }

    /**
     * Returns whether the notification switch is toggled on
     */
    fun isNotificationSwitchOn(): Boolean {
        // Comparing with true makes a missing key or a null state count as off.
        return getToggleStates()["notification_switch"] == true
    }

    fun onToggleChanged(
        toggleState: Boolean,
        owner: LifecycleOwner,
        isNotificationSettingShown: Boolean
    ) {
        // Example: switching on with notifications disabled and isNotificationSettingShown false
        // emits true and stops here; switching off, or switching on when notifications are enabled
        // or the setting was already shown, goes to the parent.
        if (toggleState &&
            !isNotificationEnabled() &&
            !isNotificationSettingShown
        ) {
            mutableScreen.value = true
        } else {
            super.onToggleChanged(
                toggleState,
                owner
            )
        }
    }
}
