/*
 * Builds and posts a system notification for a PushNotification. When tapped, it opens
 * ExternalRouterActivity with the notification attached. Instances are made only through the
 * nested Builder, which fills in defaults for the icon, channel and controller. The notification's
 * state field is checked against TrustedDeviceState.REMOVED. On a removed device, show() posts the
 * notification without a tap action, and cancelIfDeviceRemoved deletes the push OTP keys and
 * disables the controller.
 */
package com.lornedor.foundation.common.router.controller

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.router.view.ExternalRouterActivity
import com.lornedor.foundation.data.network.entity.common.router.PushNotification
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController

/**
 * Private, so every instance comes from Builder.build().
 */
class SBSNotificationGenerator private constructor(
    private val context: Context,
    private val notificationManager: NotificationManager,
    private val notification: PushNotification,
    @DrawableRes private val largeIconRes: Int,
    @DrawableRes private val smallIconRes: Int?,
    @StringRes private val channelId: Int,
    private val autoCancel: Boolean,
    private val controller: PushNotificationsController
) {
    /**
     * Nothing in this class changes it, so every show() posts under id 0, and a newer notification
     * replaces one still on screen.
     */
    private var notificationId = 0


    /**
     * Does nothing unless the state maps to REMOVED; it does not touch notifications already
     * posted.
     */
    fun cancelIfDeviceRemoved() {
        if(isDeviceRemoved()) {
            SBSFoundation.instance.pushOTPController.security.deleteKeys()
            controller.setEnabled(false)
        }
    }

    fun show() {
        val intent = createIntent(notification)
        // The current time, cut down to an Int, serves as the request code, so separate calls get
        // distinct PendingIntents. FLAG_ONE_SHOT lets each one fire only once.
        val pendingIntent = PendingIntent.getActivity(
            context,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        // decodeResource returns null when it cannot decode the resource, so both the null result
        // and any thrown error lead to no large icon.
        val pushNotificationBitmap = try {
            BitmapFactory.decodeResource(context.resources, largeIconRes)
        } catch (e: Throwable) {
            // Any failure while decoding leaves the notification without a large icon
            null
        }

        // Icon not added
        if (smallIconRes == null) return

        // Only reached when Builder.setSmallIcon was called. The channel id is the string behind
        // the channelId resource.
        val notificationBuilder = NotificationCompat
            .Builder(context, context.getString(channelId))
            .setSmallIcon(smallIconRes)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
            .setAutoCancel(autoCancel)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        if (pushNotificationBitmap != null ) notificationBuilder.setLargeIcon(pushNotificationBitmap)
        // A notification for a removed device has no tap action.
        if(!isDeviceRemoved()) notificationBuilder.setContentIntent(pendingIntent)
        // The channel must exist on Android O and later before notify; creating an existing
        // channel again is accepted by NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(channelId)
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(@StringRes channel: Int) {
        val name: CharSequence = context.getString(R.string.notification_channel_name)
        val importance = NotificationManager.IMPORTANCE_HIGH
        // The string-resource parameter here shadows the outer channel name; its resolved string
        // becomes the channel id.
        val channel = NotificationChannel(context.getString(channel), name, importance)
        notificationManager.createNotificationChannel(channel)
    }

    private fun createIntent(pushNotification: PushNotification): Intent {
        val intent = Intent(context, ExternalRouterActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // ExternalRouterActivity must read the payload under this same key.
        intent.putExtra("KEY_PUSH_NOTIFICATION", pushNotification)
        return intent
    }

    /**
     * A null state or one findByState cannot match gives false. Only a state that maps to REMOVED
     * gives true.
     */
    private fun isDeviceRemoved(): Boolean = notification.state
        ?.let { TrustedDeviceController.TrustedDeviceState.findByState(it) }
        ?.let { it == TrustedDeviceController.TrustedDeviceState.REMOVED } ?: false

    /**
     * Reached only through create(). Values that are not set fall back to defaults in build().
     */
    class Builder private constructor(
        private val context: Context,
        private val notification: PushNotification,
        private val notificationManager: NotificationManager
    ) {

        @DrawableRes private var largeIconRes: Int? = null

        @DrawableRes private var smallIconRes: Int? = null

        @StringRes private var channelIdRes: Int? = null

        private var autoCancel: Boolean = true

        private var controller: PushNotificationsController? = null


        /**
         * The defaults are ic_notification_large, the library channel id string, autoCancel true
         * and a new PushNotificationsController for this context. smallIconRes is passed as is, so
         * without setSmallIcon, show() posts nothing.
         */
        fun build(): SBSNotificationGenerator {
            return SBSNotificationGenerator(
                context,
                notificationManager,
                notification,
                largeIconRes ?: R.drawable.ic_notification_large,
                smallIconRes,
                channelIdRes ?: com.lornedor.foundation.R.string.notification_channel_id,
                autoCancel,
                controller ?: PushNotificationsController(context)
            )
        }

        /**
         * Lets callers share a controller instead of the one build() would create.
         */
        fun setController(controller: PushNotificationsController): Builder {
            this.controller = controller
            return this
        }

        fun setSmallIcon(@DrawableRes iconId: Int) : Builder {
            smallIconRes = iconId
            return this
        }

        companion object {
            /**
             * Context, payload and manager are required up front; all other settings are optional
             * chained setters.
             */
            fun create(
                context: Context,
                notification: PushNotification,
                notificationManager: NotificationManager
            ): Builder {
                return Builder(
                    context,
                    notification,
                    notificationManager
                )
            }
        }
    }
}
