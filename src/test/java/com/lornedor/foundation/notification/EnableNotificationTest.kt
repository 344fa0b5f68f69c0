/*
 * Checks the notification screen under Robolectric: building the activity marks the enable screen
 * as shown in the controller Koin provides, tapping the enable button requests POST_NOTIFICATIONS,
 * and a granted result moves on to setting up the trusted device. The grant is made on the shadow
 * application first, so permission checks see it, and the result is then delivered by calling
 * onRequestPermissionsResult directly.
 */
package com.lornedor.foundation.notification

import android.Manifest
import android.content.pm.PackageManager
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.router.controller.PushNotificationsController
import com.lornedor.foundation.notification.ui.EnableNotificationActivity
import com.lornedor.foundation.trusteddevice.ui.SetUpTrustedDeviceActivity
import com.lornedor.stubs.session.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Notifications: the screen asks for the notification permission and goes on to trusting the device. */
@RunWith(RobolectricTestRunner::class)
class EnableNotificationTest {

    @Test
    fun enableAsksForThePermissionThenTrustedDevice() {
        val activity = Robolectric.buildActivity(EnableNotificationActivity::class.java).setup().get()
        val controller = KoinJavaComponent.get<NotificationsServiceController>(NotificationsServiceController::class.java)
        // The cast holds only while Koin binds NotificationsServiceController to
        // PushNotificationsController; any other binding throws ClassCastException.
        assertTrue((controller as PushNotificationsController).isNotificationEnableScreenShown())
        SignIn.clickText(activity, "enable_notification_button")
        // The recorded request gives back the request code and the permissions the activity asked
        // for.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Passes the activity's own request code back, so it matches the result to its request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // An intent without a component gives a null class name, and the assertion then fails.
        assertEquals(SetUpTrustedDeviceActivity::class.java.name, SignIn.nextStarted().component?.className)
    }
}
