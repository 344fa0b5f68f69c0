/*
 * Boots the application process: onCreate starts the clock and network monitor, sets up logging
 * and a fixed light theme, registers the application as the namespace sync coordinator, and then
 * initializeModules sets up each library in a fixed order. Most steps write into process-wide
 * singletons such as SBSFoundation, ApplicationConfiguration, Banking, Onboarding and
 * LowCodeConfig, and later steps read what earlier ones stored there, for example the context that
 * the configuration injector places in ApplicationConfiguration. Onboarding setup waits for the
 * callback of a remote config refresh, which stores the fetched workflow codes in
 * CustomerWorkflowConfiguration before the onboarding intents are built from them.
 */
package com.lornedor.dbs.app;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.anbesabank.anbesaplus.R;
import com.google.firebase.perf.FirebasePerformance;
import com.lornedor.banking.Banking;
import com.lornedor.banking.application.configuration.ExternalConfig;
import com.lornedor.dbs.app.analytics.serviceAdapter.GoogleAnalyticsAdapter;
import com.lornedor.dbs.app.configuration.ApplicationConfigurationInjector;
import com.lornedor.dbs.app.configuration.ApplicationViewConfiguration;
import com.lornedor.dbs.app.configuration.CustomerWorkflowConfiguration;
import com.lornedor.dbs.app.custom.stages.SBankStageManager;
import com.lornedor.dbs.app.lifecycle.LifecycleCallback;
import com.lornedor.dbs.app.remoteconfig.FirebaseRemoteConfig;
import com.lornedor.dbs.app.remoteconfig.RemoteConfigCustomKeys;
import com.lornedor.dbs.app.utils.CustomEncryptedPrefs;
import com.lornedor.foundation.SBSFoundation;
import com.lornedor.foundation.SBSFoundationServer;
import com.lornedor.foundation.SBSFoundationUserServer;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.configuration.changeenvironment.EnvironmentSyncCoordinator;
import com.lornedor.foundation.common.configuration.changeenvironment.ManageNamespace;
import com.lornedor.foundation.common.configuration.changeenvironment.NamespaceConfig;
import com.lornedor.foundation.common.data.Result;
import com.lornedor.foundation.common.utils.SBSLogger;
import com.lornedor.foundation.data.network.NetworkMonitor;
import com.lornedor.foundation.data.network.entity.lowcode.configuration.ConfigurationParams;
import com.lornedor.foundation.data.network.entity.lowcode.configuration.DefaultImageConfig;
import com.lornedor.foundation.lowcode.config.LowCodeConfig;
import com.lornedor.onboarding.Onboarding;
import com.lornedor.onboarding.router.OnboardingConfig;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import net.openid.appauth.SystemClock;

public class DBSCXApplication extends Application implements EnvironmentSyncCoordinator {
    @Override
    public void onCreate() {
        super.onCreate();
        SystemClock.initializeTrueTime(this);
        // The monitor registered here is unregistered again in onTerminate.
        NetworkMonitor.Companion.register(this);
        configureLogging();
        // MODE_NIGHT_NO keeps the app on the non-night theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Registered before initializeModules runs, so the coordinator is already in place when
        // setupFoundation configures ManageNamespace.
        ManageNamespace.INSTANCE.registerSyncCoordinator(this);

        initializeModules();
    }

    private void configureLogging() {
        // Only the DEBUG, ERROR and INFO levels go into the enabled set; the leading flag is
        // passed as false.
        SBSLogger.INSTANCE.configure(false, EnumSet.of(SBSLogger.LogLevel.DEBUG,
                SBSLogger.LogLevel.ERROR, SBSLogger.LogLevel.INFO));
    }

    // Onboarding is set up only once the remote workflow codes have been fetched.
    private void fetchWorkflowConfig(DBSCXConfigurationApplication.NetworkURLs networkURLs) {
        SBSFoundation.INSTANCE.getRemoteConfigManager().refreshFromMap(buildWorkflowParams(), true,
                fetchedParams -> {
                    // On Result.Success the fetched map is used as it is; on any other result a
                    // fresh map from buildWorkflowParams is used, so the three codes keep the
                    // values they already had. A success map that lacks a key sets that code to
                    // null through Map.get.
                    onWorkflowConfigFetched(networkURLs, fetchedParams instanceof Result.Success
                            ? (Map) ((Result.Success<?>) fetchedParams).getData() : buildWorkflowParams());
                    return null;
                });
    }

    private void enablePerformanceMonitoring() {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
    }

    private Intent buildLandingIntent() {
        // Built against the context stored in ApplicationConfiguration, so setupViewConfiguration
        // must have run first; setupOnboarding stores the result as the pending intent.
        return Onboarding.INSTANCE.createKycReviewIntent(ApplicationConfiguration.getInstance().getContext(),
                "banking", null);
    }

    /**
     * Maps each of the three workflow-code remote config keys to the current value of its
     * CustomerWorkflowConfiguration field, and serves both as the refresh request and as the
     * fallback when the fetch does not succeed.
     */
    private Map buildWorkflowParams() {
        Map params = new HashMap();
        params.put(RemoteConfigCustomKeys.UNIQUE_WORKFLOW_CODE.getKey(), CustomerWorkflowConfiguration.workflowCode);
        params.put(RemoteConfigCustomKeys.UNIQUE_WORKFLOW_CODE_EXISTING_CUSTOMER_RETAIL.getKey(),
                CustomerWorkflowConfiguration.workflowCodeForExistingRetail);
        params.put(RemoteConfigCustomKeys.UNIQUE_WORKFLOW_CODE_EXISTING_CUSTOMER_BUSINESS.getKey(),
                CustomerWorkflowConfiguration.workflowCodeForExistingBusiness);
        return params;
    }

    private Intent buildOnboardingIntent() {
        // Reads the three static workflow codes at call time, so it has to run after
        // applyWorkflowConfig has stored the fetched values.
        OnboardingConfig config = OnboardingConfig.create(
                CustomerWorkflowConfiguration.workflowCode,
                CustomerWorkflowConfiguration.workflowCodeForExistingRetail,
                CustomerWorkflowConfiguration.workflowCodeForExistingBusiness,
                "banking",
                true
        );
        return Onboarding.INSTANCE.createStartIntent(
                ApplicationConfiguration.getInstance().getContext(),
                config
        );
    }

    private void setupBanking() {
        Banking bankingInstance = Banking.INSTANCE;
        // Uses the context that ApplicationConfigurationInjector put into
        // ApplicationConfiguration, which is why setupBanking runs after setupViewConfiguration.
        bankingInstance.initialize(ApplicationConfiguration.getInstance().getContext());
        bankingInstance.registerBranchLocator(new ExternalConfig.BranchLocator(R.raw.branch_locations));
    }

    private void initEncryptedPrefs() {
        CustomEncryptedPrefs.INSTANCE.initialize(this);
    }

    private void setupFoundation(DBSCXConfigurationApplication.NetworkURLs networkURLs) {
        SBSFoundation foundation = SBSFoundation.INSTANCE;
        foundation.initialize(this);
        foundation.setEnableOverlayProtection(Boolean.TRUE);

        // The user server takes the identity provider URL in its slash-terminated form; the server
        // attached next takes the base URL and embeds this user server.
        SBSFoundationUserServer userServer = new SBSFoundationUserServer(
                networkURLs.getIdpUrlWithSlash(),
                "neo-customer",
                "YOUR_CLIENT_ID",
                "et.samplebank.app");

        foundation.withServer(new SBSFoundationServer(networkURLs.getBaseUrl(), userServer));
        // ManageNamespace is disabled and then given the namespace list from a raw resource; the
        // coordinator registered in onCreate stays registered.
        ManageNamespace.INSTANCE.setEnabled(false);
        ManageNamespace.INSTANCE.registerConfig(new NamespaceConfig.Namespaces(R.raw.dbs_namespaces));
    }

    private void setupOnboarding(DBSCXConfigurationApplication.NetworkURLs networkURLs) {
        Onboarding onboardingInstance = Onboarding.INSTANCE;
        onboardingInstance.loadLowCodeResources(ApplicationConfiguration.getInstance().getContext());
        // The ID legitimation adapter is built from the additional URL of the network
        // configuration.
        onboardingInstance.setIDLegitimationAdapter(CustomerWorkflowConfiguration.INSTANCE.createIdLegitimationAdapter(networkURLs.getAdditionalUrl()));
        onboardingInstance.setExternalStageManager(new SBankStageManager());

        // The launch intent starts onboarding with the workflow codes just applied, and the
        // pending intent opens the KYC review flow.
        ApplicationConfiguration.getInstance().setLaunchIntent(buildOnboardingIntent());
        ApplicationConfiguration.getInstance().setPendingIntent(buildLandingIntent());
        ApplicationConfiguration.getInstance().setAccessToken("banking");
    }

    private void setupAnalytics() {
        GoogleAnalyticsAdapter googleAnalyticsAdapter = new GoogleAnalyticsAdapter(this);
        SBSFoundation.INSTANCE.getAnalyticsManager().addAdapter(googleAnalyticsAdapter);
    }

    private void setupViewConfiguration(DBSCXConfigurationApplication configApp) {
        new ApplicationViewConfiguration().registerFieldConfigurations();
        // Creating the injector stores the application context in ApplicationConfiguration, which
        // later steps read through getContext; configure then sets the environment, network
        // clients and routing.
        new ApplicationConfigurationInjector(getApplicationContext()).configure(configApp);
    }

    private void setupRemoteConfig() {
        // Registers the source that fetchWorkflowConfig later refreshes through the same remote
        // config manager.
        FirebaseRemoteConfig firebaseRemoteConfig = new FirebaseRemoteConfig();
        SBSFoundation.INSTANCE.getRemoteConfigManager().register(firebaseRemoteConfig);
    }

    private void initializeModules() {
        // One configuration object supplies the network URLs to every step below, so all modules
        // share the same endpoints.
        DBSCXConfigurationApplication configApp = new DBSCXConfigurationApplication(this);

        initEncryptedPrefs();
        enablePerformanceMonitoring();
        setupAnalytics();
        setupRemoteConfig();
        setupFoundation(configApp.getNetworkURLs());
        setupViewConfiguration(configApp);
        setupBanking();

        // Started only after remote config and foundation are set up, because the refresh goes
        // through the foundation's remote config manager with the Firebase source registered.
        fetchWorkflowConfig(configApp.getNetworkURLs());

        // Low-code setup takes the assets URL, bundled raw resources for theme, icons and default
        // configuration, and a drawable as the default login image.
        LowCodeConfig.INSTANCE.initialize(new ConfigurationParams(
                this,
                configApp.getNetworkURLs().getAssetsUrl(),
                R.raw.themeconfig_default,
                R.raw.icons_mobile,
                R.raw.default_config,
                new DefaultImageConfig(R.drawable.image_login)));

        // Registered last, after every module above has been configured.
        registerActivityLifecycleCallbacks(new LifecycleCallback());
    }

    private Unit onWorkflowConfigFetched(DBSCXConfigurationApplication.NetworkURLs networkURLs, Map params) {
        applyWorkflowConfig(params, networkURLs);
        return null;
    }

    private void applyWorkflowConfig(Map params, DBSCXConfigurationApplication.NetworkURLs networkURLs) {
        SBSLogger.INSTANCE.debug("DBSCXApplication", "Workflow config fetched: " + params);
        // The fetched values overwrite the static fields before setupOnboarding runs, because
        // buildOnboardingIntent reads them; each value is cast to String.
        CustomerWorkflowConfiguration.workflowCode = (String) params.get(RemoteConfigCustomKeys.UNIQUE_WORKFLOW_CODE.getKey());
        CustomerWorkflowConfiguration.workflowCodeForExistingRetail = (String) params.get(RemoteConfigCustomKeys.UNIQUE_WORKFLOW_CODE_EXISTING_CUSTOMER_RETAIL.getKey());
        CustomerWorkflowConfiguration.workflowCodeForExistingBusiness = (String) params.get(RemoteConfigCustomKeys.UNIQUE_WORKFLOW_CODE_EXISTING_CUSTOMER_BUSINESS.getKey());

        setupOnboarding(networkURLs);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // On low memory the registered sync coordinator is replaced with null.
        ManageNamespace.INSTANCE.registerSyncCoordinator(null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Pairs with the register call made in onCreate.
        NetworkMonitor.Companion.unregister();
    }
}
