/*
 * Fills the ApplicationConfiguration singleton with the app's environment, timeouts, security
 * detector, low-code extensions, network clients, feature flags and routing. The constructor
 * stores the context there at once, so ApplicationConfiguration.getContext works as soon as an
 * instance exists; configure is then called with the application's URL configuration. Inside
 * configure the network clients are registered before the token controller is initialised from the
 * AUTH client, and the routing actions and activities are set last.
 */
package com.lornedor.dbs.app.configuration;

import android.content.Context;

import com.anbesabank.anbesaplus.R;
import com.lornedor.banking.application.banking.cards.router.CardAuthorizationPushRoutingAction;
import com.lornedor.banking.application.banking.cards.router.CardManagementRoutingAction;
import com.lornedor.banking.application.banking.confirmable.router.PushOTPWaitingRoutingAction;
import com.lornedor.banking.application.banking.customer.router.MessageRoutingAction;
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity;
import com.lornedor.banking.application.banking.navigation.NavigationActionDestination;
import com.lornedor.banking.application.banking.transaction.router.MainAccountRoutingAction;
import com.lornedor.banking.application.banking.transaction.router.PaymentsRoutingAction;
import com.lornedor.banking.core.configuration.feature.FeatureFlagsImplementation;
import com.lornedor.banking.core.configuration.feature.FeatureFlagsMock;
import com.lornedor.dbs.app.DBSCXConfigurationApplication;
import com.lornedor.dbs.app.custom.SBankCustomActionProvider;
import com.lornedor.dbs.app.custom.SBankCustomViewFactory;
import com.lornedor.dbs.app.custom.billpayment.AuthorizationBroadcastPushAction;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.configuration.ContactsAccount;
import com.lornedor.foundation.common.configuration.di.SBSFoundationDependencyProviderKt;
import com.lornedor.foundation.common.configuration.router.AuthorizationPushAction;
import com.lornedor.foundation.common.controller.SessionController;
import com.lornedor.foundation.common.controller.TokenController;
import com.lornedor.foundation.data.network.client.NetworkClientManager;
import com.lornedor.foundation.landingpage.view.LandingPageActivity;
import com.lornedor.foundation.lowcode.custom.extensibility.CustomLowCodeDependencies;
import com.lornedor.foundation.security.root.SecurityDetectorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures the application-specific settings and dependencies.
 */
public class ApplicationConfigurationInjector {
    /**
     * Kept for resource lookups in configure, such as the Google API key string.
     */
    private Context context;

    /**
     * Constructs an instance of the {@link ApplicationConfigurationInjector}.
     *
     * @param context The application context.
     */
    public ApplicationConfigurationInjector(Context context) {
        this.context = context;
        ApplicationConfiguration.getInstance().setContext(this
                .context);
    }

    /**
     * Eight routing actions go to ApplicationConfiguration as one list in the order added,
     * followed by the home and login activity classes and the navigation destination.
     */
    private void registerRoutingActions() {
        List actionList = new ArrayList();
        actionList.add(new CardAuthorizationPushRoutingAction());
        actionList.add(new PushOTPWaitingRoutingAction());
        actionList.add(new AuthorizationBroadcastPushAction());
        actionList.add(new AuthorizationPushAction());
        actionList.add(new MessageRoutingAction());
        actionList.add(new CardManagementRoutingAction());
        actionList.add(new PaymentsRoutingAction());
        actionList.add(new MainAccountRoutingAction());

        ApplicationConfiguration.getInstance().setEntries(actionList);
        ApplicationConfiguration.getInstance().setHomeActivity(LandingPageActivity.class);
        ApplicationConfiguration.getInstance().setLoginActivity(BankingDashboardActivity.class);
        ApplicationConfiguration.getInstance().setNavigationDestination(new NavigationActionDestination());
    }

    /**
     * Configures the application settings.
     *
     * @param app The customized application instance.
     */
    public void configure(DBSCXConfigurationApplication app) {
        // The API and identity provider URLs both come from the application's network
        // configuration.
        ApplicationConfiguration.getInstance().setEnvironment(app.getNetworkURLs().getApiUrl(),
                app.getNetworkURLs().getIdpUrl(), "YOUR_CLIENT_ID",
                60);
        ApplicationConfiguration.getInstance().setAppName("YOUR_APP_ID");
        ApplicationConfiguration.getInstance().setFlavor("EUR");
        ApplicationConfiguration.getInstance().setBuildType("\u20ac");
        // Read from string resources through the stored context, so the constructor must have set
        // it.
        ApplicationConfiguration.getInstance().setGoogleApiKey(context.getString(R.string.google_api_key));
        ApplicationConfiguration.getInstance().setIconRes(10);
        ApplicationConfiguration.getInstance().setAppTitle("byDay");
        ApplicationConfiguration.getInstance().setLogEnabled(true);
        ApplicationConfiguration.getInstance().setContactsAccount(new ContactsAccount("vnd.android.cursor.item/com.samplevendor.dbs.contact_item", "fastlane", "com.samplevendor.dbs"));
        // The session key is the website URL from the network configuration.
        ApplicationConfiguration.getInstance().setSessionKey(app.getNetworkURLs().getWebsiteUrl());
        ApplicationConfiguration.getInstance().setSearchDelay(1000);
        ApplicationConfiguration.getInstance().setSessionTimeout(60000);
        // 300000 ms is 5 minutes of inactivity; the retry time below, 60000 ms, is 1 minute, the
        // same value as the session timeout set above.
        final int INACTIVITY_TIMEOUT_IN_MILISEC = 300000;
        ApplicationConfiguration.getInstance().setInactivityTimeout(INACTIVITY_TIMEOUT_IN_MILISEC);
        final int RETRY_TIME_IN_MILISEC = 60000;
        ApplicationConfiguration.getInstance().setRetryTime(RETRY_TIME_IN_MILISEC);

        SecurityDetectorImpl securityDetector = new SecurityDetectorImpl(Boolean.FALSE);
        ApplicationConfiguration.getInstance().setSecurityDetector(securityDetector);

        // Low-code screens get the custom action provider and view factory through one
        // dependencies object.
        ApplicationConfiguration.getInstance().setLowCodeDependencies(new CustomLowCodeDependencies(new SBankCustomActionProvider(), new SBankCustomViewFactory()));
        ApplicationConfiguration.getInstance().setTimestamp(2000L);

        // Both controllers come from the foundation dependency provider and are passed into the
        // interceptors built for the network clients.
        TokenController tokenController = SBSFoundationDependencyProviderKt.provideTokenController();
        SessionController controller = SBSFoundationDependencyProviderKt.provideSessionController();

        app.registerNetworkClients(app.getNetworkURLs(), app.createInterceptors("YOUR_CLIENT_ID",
                controller, tokenController));
        // Initialised only after registerNetworkClients, so the AUTH Retrofit client is looked up
        // once the clients for the current URLs are registered.
        tokenController.init(NetworkClientManager.getRetrofit(NetworkClientManager.CLIENT.AUTH));

        // Feature flags are built from the ALL_ENABLED mock scenario with the acceptance and
        // custom arguments.
        ApplicationConfiguration.getInstance().setFeatureFlags(
                FeatureFlagsImplementation.create(FeatureFlagsMock.SCENARIO.ALL_ENABLED, null,
                        "acceptance", "custom"));

        // Routing is registered last, after the environment and network clients are in place.
        registerRoutingActions();
    }
}
