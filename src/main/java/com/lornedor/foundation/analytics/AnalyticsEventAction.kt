/*
 * Defines a closed set of analytics event actions, each a singleton carrying a fixed label that it
 * hands out through the IAnalyticsEventAction contract, so the label text, not the object name, is
 * what callers get.
 */
package com.lornedor.foundation.analytics

/**
 * Being sealed with only nested objects, a when over this type can be exhaustive without an else,
 * and adding an object breaks such whens until they handle it; the label stays private, reachable
 * only through getActionName.
 */
sealed class AnalyticsEventAction(private val eventAction : String) : IAnalyticsEventAction {
    /**
     * As a data object, toString gives the object name, LoginByBiometric, not the label Login by
     * biometric, so string conversion cannot replace getActionName.
     */
    data object LoginByBiometric : AnalyticsEventAction("Login by biometric")
    data object LoginByBiometricSuccess : AnalyticsEventAction("Login by biometric success")
    data object LoginByAppPin : AnalyticsEventAction("Login by App PIN")
    data object LoginByAppPinSuccess : AnalyticsEventAction("Login by App PIN success")
    data object ResetApp : AnalyticsEventAction("Reset app")
    data object ResetAppConfirm : AnalyticsEventAction("Reset app confirm")
    data object ConfirmDetails : AnalyticsEventAction("Confirm details")
    data object UpdateMobileNumber : AnalyticsEventAction("Update mobile number")
    data object UpdateMobileNumberSuccess : AnalyticsEventAction("Update mobile number success")
    data object UpdateEmailAddress : AnalyticsEventAction("Update email address")
    data object UpdateSecuirityQuestion : AnalyticsEventAction("Update security question")
    data object AddTrustedDevice : AnalyticsEventAction("Add trusted device")
    data object EnableBiometric : AnalyticsEventAction("Enable biometric")
    data object DisableBiometric : AnalyticsEventAction("Disable biometric")
    data object EnableNotification : AnalyticsEventAction("Enable notification")
    data object DisableNotification : AnalyticsEventAction("Disable notification")
    data object ConfirmTrustedDeviceRemove  : AnalyticsEventAction("Confirm trusted device remove")
    data object TrustedDeviceAdded  : AnalyticsEventAction("Trusted device added")
    data object TrustedDeviceUpdated  : AnalyticsEventAction("Trusted device updated")
    data object TrustedDeviceRemoved : AnalyticsEventAction("Trusted device removed")
    data object ErrorMessageDisplayed : AnalyticsEventAction("Error message displayed")
    data object ChangePassword : AnalyticsEventAction("Change password")
    data object UpdateTrustedDevice : AnalyticsEventAction("Update trusted device")
    data object ChangePasswordSuccess : AnalyticsEventAction("Change password success")
    data object UpdateSecurityQuestionsSuccess : AnalyticsEventAction("Update security questions success")
    data object RemoveTrustedDevice : AnalyticsEventAction("Remove trusted device")
    data object LogoutConfirm : AnalyticsEventAction("Logout confirm")

    /**
     * Returns the constructor label unchanged, e.g. "Login by App PIN" for LoginByAppPin.
     */
    override fun getActionName(): String {
        return eventAction
    }
}
