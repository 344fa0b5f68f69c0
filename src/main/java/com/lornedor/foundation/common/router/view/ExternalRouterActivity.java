/*
 * Takes a deep-link URI or a serialized push notification and turns it into a RoutingAction
 * through a view model and a RoutingParser built from the application configuration. It then
 * either starts an activity or sends a broadcast, and finishes itself. onCreate fixes the order:
 * optional screen protection first, then setUpViewModel, which picks the view model and the
 * routing action, then routeToTarget, which builds and dispatches the intent. The activity shows
 * no screen of its own, and every path through routeToTarget ends in finish.
 */
package com.lornedor.foundation.common.router.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProvider;

import com.lornedor.foundation.common.base.SFoundationBaseActivity;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.configuration.router.AuthorizationPushAction;
import com.lornedor.foundation.common.configuration.router.RoutingAction;
import com.lornedor.foundation.common.controller.AppSessionController;
import com.lornedor.foundation.common.router.RoutingParser;
import com.lornedor.foundation.common.router.viewmodel.ExternalRouterViewModel;
import com.lornedor.foundation.common.utils.SBSLogger;
import com.lornedor.foundation.data.network.entity.common.router.PushNotification;
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Handles URI links and push notifications mapped to application intents
 */

public class ExternalRouterActivity extends SFoundationBaseActivity {

    /**
     * The session controller is resolved lazily from Koin; it is handed to the view model and is
     * also switched to debug mode when an action is disabled.
     */
    private Lazy<AppSessionController> sessionControllerLazy =  KoinJavaComponent.inject(AppSessionController.class);

    private RoutingAction routingAction;
    private ExternalRouterActivity.ViewModel viewModel;
    private PushNotification pushNotification;

    public ExternalRouterActivity() {
    }

    /**
     * Copies the decrypted payload of the current push into the outgoing intent under
     * DECRYPTED_PUSH; when there is no push or no decrypted payload, the intent is left unchanged.
     */
    private void attachDecryptedPush(Intent intent) {
        if (pushNotification != null) {
            DecryptedPush decryptedPush = pushNotification.getDecryptedPush();
            if (decryptedPush != null){
                intent.putExtra("DECRYPTED_PUSH", decryptedPush);
            }
        }
    }

    private void setUpViewModel() {
        Class viewModelClass = ExternalRouterViewModel.class;
        // A caller can replace ExternalRouterViewModel through the KEY_VIEW_MODEL extra. The class
        // is used only if it implements both this activity's ViewModel interface and the androidx
        // ViewModel, so ViewModelProvider can create it and the cast below holds.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("KEY_VIEW_MODEL") != null) {
            Object requestedClass = getIntent().getExtras().getSerializable("KEY_VIEW_MODEL");
            if (requestedClass instanceof Class
                    && ExternalRouterActivity.ViewModel.class.isAssignableFrom((Class) requestedClass)
                    && androidx.lifecycle.ViewModel.class.isAssignableFrom((Class) requestedClass)) {
                viewModelClass = (Class) requestedClass;
            }
        }
        final RoutingParser parser = new RoutingParser(ApplicationConfiguration.getInstance().getEntries(),
                ApplicationConfiguration.getInstance().getHomeActivity(), ApplicationConfiguration.getInstance().getFeatureFlags());
        viewModel = (ExternalRouterActivity.ViewModel) new ViewModelProvider(this).get(viewModelClass);
        viewModel.init(sessionControllerLazy.getValue(), parser);
        // A push notification extra takes precedence: when one is present, the intent's URI data
        // is never consulted.
        if (getIntent() != null && getIntent().getExtras()!= null && getIntent().getExtras().getSerializable("KEY_PUSH_NOTIFICATION")!= null) {
            pushNotification = (PushNotification) getIntent().getExtras().getSerializable("KEY_PUSH_NOTIFICATION");
            routingAction = viewModel.routeFromPush(pushNotification);
        }
        if (pushNotification == null) {
            Uri linkUri = getIntent().getData();
            if (linkUri != null) {
                routingAction = viewModel.routeFromUri(linkUri);
            }
        }
    }

    /**
     * Builds the target intent from routingAction and dispatches it. It returns true only for
     * OPEN_APP or SEND_BROADCAST, and false when no action was found or the action is of another
     * kind; the activity finishes in every case.
     */
    public boolean routeToTarget() {
        boolean completed = false;
        if (routingAction != null && viewModel != null) {
            final Intent intent = viewModel.createIntent(this, routingAction);
            // For authorization pushes the whole notification is forwarded, so the target receives
            // it along with the decrypted payload added below.
            if(routingAction instanceof AuthorizationPushAction) {
                intent.putExtra("KEY_PUSH_NOTIFICATION", pushNotification);
            }
            // Restricting the intent to this app's package keeps both the started activity and the
            // broadcast inside the application.
            intent.setPackage(getPackageName());
            ApplicationConfiguration.getInstance().markInitialized();
            if (!routingAction.isEnabled()) {
                sessionControllerLazy.getValue().setDebug(true);
            }
            attachDecryptedPush(intent);
            switch (routingAction.getAction()) {
                case OPEN_APP:
                    startActivity(intent);
                    completed = true;
                    break;
                case SEND_BROADCAST:
                    sendBroadcast(intent, INTERNAL_BROADCAST_PERMISSION);
                    completed = true;
                    break;
            }
        }
        finish();
        return completed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationConfiguration.getInstance().getSecurityDetector().isDeviceCompromised()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        SBSLogger.instance.debug("ExternalRouterActivity", "on push notification activity");
        setUpViewModel();
        this.routeToTarget();
    }

    public interface ViewModel {
        void init(AppSessionController sessionController, RoutingParser parser);
        RoutingAction routeFromUri(Uri uri);
        RoutingAction routeFromPush(PushNotification pushNotification);
        Intent createIntent(Context context, RoutingAction routingAction);

    }

}
