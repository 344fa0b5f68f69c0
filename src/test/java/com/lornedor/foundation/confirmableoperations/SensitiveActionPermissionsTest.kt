/*
 * Drives the sensitive-action permissions screen with notifications disabled: it taps the
 * notifications entry, checks the runtime permission request, grants it and waits for the screen
 * to finish.
 */
package com.lornedor.foundation.confirmableoperations

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Looper
import com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.ui.SensitiveActionPermissionsActivity
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Sensitive actions need notifications: with them off, the screen's switch asks for the
 * permission; once it is granted the switch is on and the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
class SensitiveActionPermissionsTest {

    @Test
    fun switchingNotificationsOnAsksThePermissionThenCloses() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications start off, so tapping the switch has to issue a `POST_NOTIFICATIONS`
        // request.
        notifications.setNotificationsEnabled(false)
        val screen = Robolectric.buildActivity(SensitiveActionPermissionsActivity::class.java).setup().get()
        waitUntil { SignIn.shown(screen, "sensitive_action_permissions_notifications") != null }

        SignIn.clickText(screen, "sensitive_action_permissions_notifications")
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Robolectric does not answer the request by itself. The grant and the enabled flag are
        // therefore both set before `onRequestPermissionsResult` is called, so both already hold
        // when the activity handles the result.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        notifications.setNotificationsEnabled(true)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // Each retry advances the main looper by 500 ms, so work the screen posted with a delay
        // can run before `isFinishing` is checked again.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); screen.isFinishing }
    }
}
