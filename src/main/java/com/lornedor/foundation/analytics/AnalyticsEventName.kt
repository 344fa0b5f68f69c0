/*
 * Gives each tracked analytics event a fixed snake_case name string: every data object of the
 * sealed class passes its string to the constructor, and getEventName, required by
 * IAnalyticsEventName, hands it back. Callers pick an object instead of typing a string, so the
 * names stay consistent across the app.
 */
package com.lornedor.foundation.analytics

/**
 * Being sealed, all names are declared here, so a when over them can be exhaustive without an else
 * branch.
 */
sealed class AnalyticsEventName(private val eventName: String) : IAnalyticsEventName {
    /**
     * Returns the constructor string as is, so changing a string below changes the name that every
     * caller of this method reports.
     */
    override fun getEventName(): String = eventName

    data object ScreenView : AnalyticsEventName("screen_view")
    /* Login Events */
    data object AppPinLoginStep1 : AnalyticsEventName("app_pin_login_step_01")
    /**
     * Flows mostly follow one pattern: step_NN for each step reached, then a success or failed
     * outcome.
     */
    data object AppPinLoginSuccess : AnalyticsEventName("app_pin_login_success")
    data object AppPinLoginFailed : AnalyticsEventName("app_pin_login_failed")
    data object BiometricLoginStep1 : AnalyticsEventName("biometric_login_step_01")
    data object BiometricLoginSuccess : AnalyticsEventName("biometric_login_success")
    data object BiometricLoginFailed : AnalyticsEventName("biometric_login_failed")
    /* Trusted Devices */
    data object AddTrustedDeviceStep1 : AnalyticsEventName("add_trusted_device_step_01")
    data object AddTrustedDeviceSuccess : AnalyticsEventName("add_trusted_device_success")
    data object UpdateTrustedDeviceStep1 : AnalyticsEventName("update_trusted_device_step_01")
    data object UpdateTrustedDeviceSuccess : AnalyticsEventName("update_trusted_device_success")
    data object RemoveTrustedDeviceStep1 : AnalyticsEventName("remove_trusted_device_step_01")
    /**
     * Removing a trusted device is the only flow here with a second step, step_02.
     */
    data object RemoveTrustedDeviceStep2 : AnalyticsEventName("remove_trusted_device_step_02")
    data object RemoveTrustedDeviceSuccess : AnalyticsEventName("remove_trusted_device_success")
    /* Resets/Changes */
    data object ChangePasswordStep1 : AnalyticsEventName("change_password_step_01")
    data object ChangePasswordSuccess : AnalyticsEventName("change_password_success")
    /**
     * The email address change has a step name but no success name.
     */
    data object UpdateEmailAddressStep1 : AnalyticsEventName("update_email_address_step_01")
    data object UpdateMobileNumberStep1 : AnalyticsEventName("update_mobile_number_step_01")
    data object UpdateMobileNumberSuccess : AnalyticsEventName("update_mobile_number_success")
    data object UpdateSecurityQuestionsStep1 : AnalyticsEventName("update_security_questions_step_01")
    data object UpdateSecurityQuestionsSuccess : AnalyticsEventName("update_security_questions_success")
    /* Settings */
    data object EnableBiometric : AnalyticsEventName("biometric_enable")
    /**
     * Settings toggles put the noun first, as in biometric_enable rather than enable_biometric.
     */
    data object DisableBiometric : AnalyticsEventName("biometric_disable")
    data object EnableNotification : AnalyticsEventName("notification_enable")
    data object DisableNotification : AnalyticsEventName("notification_disable")
    data object ResetAppStep1 : AnalyticsEventName("reset_app_step_01")
    data object ResetAppConfirm : AnalyticsEventName("reset_app_confirm")
    /* Account */
    data object LogoutConfirm : AnalyticsEventName("logout_confirm")
    /* Support */
    data object ContactUs : AnalyticsEventName("contact_us")
    data object ManageTrustedDevices : AnalyticsEventName("manage_trusted_devices")
}
