/*
 * Base view model for confirmable-code screens that answers capability questions for the UI:
 * whether push, biometrics and an app PIN can be used, and which error codes count as recoverable.
 * The controllers it consults are injected lazily through Koin and resolved on first use.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.ViewModel
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.router.controller.PushNotificationsController
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.java.KoinJavaComponent

abstract class ConfirmableActionViewModel : ViewModel(), ConfirmableCodeViewModel {
    private val biometricController by KoinJavaComponent.inject<BiometricController>(BiometricController::class.java)
    private val notificationsController by KoinJavaComponent.inject<NotificationsServiceController>(NotificationsServiceController::class.java)
    private val appPinController by KoinJavaComponent.inject<AppPinController>(AppPinController::class.java)

    /**
     * Only a PushNotificationsController can report whether notifications are enabled for the app
     * context; any other controller type yields false.
     */
    private fun isPushEnabled(): Boolean {
        return (notificationsController as? PushNotificationsController)?.isNotificationsEnabled(
            ApplicationConfiguration.getInstance().context
        ) ?: false
    }

    fun hasAppPin() : Boolean {
        return !appPinController.getPin().isNullOrEmpty()
    }

    /**
     * A plain membership check against a fixed set: 5 returns true and 4 returns false.
     */
    fun isRecoverableError(errorCode: Int) =
        setOf(10, 13, 3, 5)
            .contains(errorCode)

    override fun flowFailed(response: ConfirmableResponse?) {
        super.flowFailed(response)
    }

    fun isPushAvailable() : Boolean = notificationsController.isEnabled() && isPushEnabled()

    /**
     * Biometrics also require push, checked with the same two conditions as isPushAvailable.
     */
    fun isBiometricAvailable(): Boolean =  biometricController.isBiometricAvailable() &&
            biometricController.isBiometricEnabled() &&
            notificationsController.isEnabled() && isPushEnabled()

    companion object {

    }
}
