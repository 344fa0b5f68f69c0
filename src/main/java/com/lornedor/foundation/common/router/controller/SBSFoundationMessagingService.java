/*
 * Handles push payloads and token refreshes delivered to its public methods. Each message is
 * skipped while the app is locked, otherwise wrapped in a PushNotification; if the configured push
 * routing picks a SEND_BROADCAST action and the payload is encrypted, the external router activity
 * is started directly, otherwise a notification is built and shown. A refreshed token triggers the
 * controller's registration check.
 */
package com.lornedor.foundation.common.router.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.configuration.router.RoutingAction;
import com.lornedor.foundation.common.router.RoutingParser;
import com.lornedor.foundation.common.router.view.ExternalRouterActivity;
import com.lornedor.foundation.common.utils.SBSLogger;
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPController;
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPSecurityWrapper;
import com.lornedor.foundation.data.network.entity.common.router.PushNotification;

import java.util.Map;

public class SBSFoundationMessagingService {
    /**
     * Both fields read the context from ApplicationConfiguration when the object is created.
     */
    protected PushNotificationsController pushNotificationsController = new PushNotificationsController(ApplicationConfiguration.getInstance().getContext());
    protected Context context = ApplicationConfiguration.getInstance().getContext();
    /**
     * Set by showNotification and used by onPushNotificationShown, so that hook must run only
     * after a notification was built.
     */
    private SBSNotificationGenerator notificationGenerator;

    private void showNotification(PushNotification pushNotification, NotificationManager notificationManager, int notificationDrawable) {
        notificationGenerator = SBSNotificationGenerator.Builder.Companion.create(context, pushNotification, notificationManager).setSmallIcon(notificationDrawable)
                .setController(pushNotificationsController).build();
        notificationGenerator.cancelIfDeviceRemoved();
        onPushNotificationShown(pushNotification.getTitle(), pushNotification.getBody());
    }

    public Intent createExternalRouterIntent(Context context, PushNotification pushNotification) {
        Intent intent = new Intent(context, ExternalRouterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_PUSH_NOTIFICATION", pushNotification);
        return intent;
    }

    public void launchExternalRouter(Context context, PushNotification pushNotification) {
        Intent intent = createExternalRouterIntent(context, pushNotification);
        // NEW_TASK lets startActivity work from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    boolean shouldSendBroadcast(PushNotification pushNotification) {
        // A new RoutingParser is built from the current configuration on every check, so
        // configuration changes apply to the next message.
        RoutingAction routingAction = new RoutingParser(
                ApplicationConfiguration.getInstance().getEntries(),
                ApplicationConfiguration.getInstance().getHomeActivity(),
                ApplicationConfiguration.getInstance().getFeatureFlags()).findPushAction(pushNotification);
        // All three conditions are required: an unmatched command, any other action or an
        // unencrypted payload falls through to a normal notification.
        return routingAction != null && routingAction.getAction() == RoutingAction.ACTION.SEND_BROADCAST && pushNotification.isEncrypted();
    }

    public void onMessageReceived(Map data, Context context, NotificationManager notificationManager, int drawable) {
        if (ApplicationConfiguration.getInstance().isLocked()) {
            return; //Do not display if application locked
        }

        // Create PushNotification data object from the data passed by the push provider.
        PushNotification pushNotification = new PushNotification(data, new PushOTPController(new PushOTPSecurityWrapper(context)));

        // Check for encrypted PushNotification routed as SEND_BROADCAST
        if (shouldSendBroadcast(pushNotification)) {
            // Encrypted pushNotification, handed to the external router
            launchExternalRouter(context, pushNotification);
        } else {
            showNotification(pushNotification, notificationManager, drawable);
        }
    }

    public void onNewToken(String s) {
        // observe with a null owner and a throwaway LiveData registers the token only if none is
        // recorded as sent, and the result value is not read.
        SBSLogger.INSTANCE.debug("SBSFoundationMessagingService", "Refreshed token received");

        // Send the new token to the server if it has not been registered yet.
        pushNotificationsController.observe(null, new MutableLiveData<>());
    }

    protected void onPushNotificationShown(String title, String message) {
        // An override that does not call this suppresses display, because show is only called
        // here.
        notificationGenerator.show();
    }
}
