package com.lornedor.dbs.app.notification

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.anbesabank.anbesaplus.R
import com.google.firebase.messaging.RemoteMessage
import com.lornedor.dbs.app.notification.service.DBSCXAppFirebaseMessagingService
import com.lornedor.dbs.app.notification.service.DBSCXAppHmsMessageService
import com.lornedor.foundation.common.router.view.ExternalRouterActivity
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Pushes to a signed-in app reach its messaging services (Firebase and HMS) and show as a notification
 * with the app's icon whose tap opens the external router; a plain (not encrypted) push with the
 * web-authorization command, which the app routes as a broadcast, is shown too.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun data(title: String, command: String) =
        mapOf("title" to title, "body" to "500.00 ETB", "data" to """{"command":"$command"}""")

    /** The notification shown for [title] (each push replaces the previous one: the app posts under one id). */
    private fun shown(title: String): Notification {
        waitUntil { manager.allNotifications.any { it.extras.getString("android.title") == title } }
        return manager.allNotifications.single()
    }

    @Test
    fun pushesShowNotifications() {
        SignIn.signIn()
        val firebase = Robolectric.buildService(DBSCXAppFirebaseMessagingService::class.java).create().get()
        firebase.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(data("Money received", "transactions")).build())
        val received = shown("Money received")
        assertEquals(R.drawable.ic_launcher, received.smallIcon.resId)
        assertEquals(ExternalRouterActivity::class.java.name, shadowOf(received.contentIntent).savedIntent.component?.className)

        firebase.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(data("Sign-in request", "push_opt_web_authorization")).build())
        shown("Sign-in request")

        val hms = Robolectric.buildService(DBSCXAppHmsMessageService::class.java).create().get()
        hms.onMessageReceived(com.huawei.hms.push.RemoteMessage(Bundle().apply {
            putBundle("data", Bundle().apply { data("Card payment", "transactions").forEach { (k, v) -> putString(k, v) } })
        }))
        assertEquals(R.drawable.ic_launcher, shown("Card payment").smallIcon.resId)
    }
}
