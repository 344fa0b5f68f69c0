/*
 * Receives Firebase push messages and hands each message's data map, this service, the
 * notification manager and the app's icon to a shared messaging service from Koin. Refreshed
 * tokens are forwarded the same way. Subclasses only supply the notification icon.
 */
package com.lornedor.foundation.common.router.controller

import android.app.NotificationManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lornedor.foundation.common.utils.SBSLogger
import org.koin.java.KoinJavaComponent

abstract class SBSFoundationFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Koin resolves the messaging service on first access, not when the service is constructed.
     */
    private val messagingServiceLazy = KoinJavaComponent.inject<SBSFoundationMessagingService>(SBSFoundationMessagingService::class.java)

    private val messagingService: SBSFoundationMessagingService
        get() = messagingServiceLazy.value


    override fun onMessageReceived(message: RemoteMessage) {
        RemoteMessageLogger.log(message)
        // Null when the system service is not a NotificationManager; it is passed on as is.
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as? NotificationManager

        messagingService.onMessageReceived(
            message.data,
            this,
            notificationManager,
            getNotificationIcon()
        )
    }


    override fun onNewToken(token: String) {
        // Logs only that a refresh happened, not the token value.
        SBSLogger.instance.debug("SBSFoundationFirebaseMessagingService", "Refreshed token")
        messagingService.onNewToken(token)
    }

    /**
     * Drawable resource id sent with every received message.
     */
    abstract fun getNotificationIcon(): Int
}
