/*
 * Receives HMS push messages and forwards their data map, this service, the notification manager
 * and the app's icon to the shared messaging service from Koin. It mirrors the Firebase service,
 * so both push providers reach the same handling. It also logs token errors before the base class
 * handles them.
 */
package com.lornedor.foundation.common.router.controller

import android.app.NotificationManager
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.lornedor.foundation.common.utils.SBSLogger
import org.koin.java.KoinJavaComponent

abstract class SBSFoundationHmsMessagingService : HmsMessageService() {

    /**
     * Looked up lazily through Koin on first use.
     */
    private val messagingServiceLazy = KoinJavaComponent.inject<SBSFoundationMessagingService>(SBSFoundationMessagingService::class.java)

    private val messagingService: SBSFoundationMessagingService
        get() = messagingServiceLazy.value


    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // The HMS callback can pass null; such messages are ignored without logging.
        if (remoteMessage == null) return
        RemoteMessageLogger.log(remoteMessage)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as? NotificationManager

        messagingService.onMessageReceived(
            remoteMessage.dataOfMap,
            this,
            notificationManager,
            getNotificationIcon()
        )
    }

    override fun onNewToken(token: String) {
        messagingService.onNewToken(token)
    }

    override fun onTokenError(e: Exception) {
        SBSLogger.instance.error("SBSFoundationHmsMessagingService", "onTokenError: ${e.message}")
        // The base HmsMessageService still receives the error after logging.
        super.onTokenError(e)
    }

    abstract fun getNotificationIcon(): Int
}
