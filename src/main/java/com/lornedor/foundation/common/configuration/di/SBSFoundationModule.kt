package com.lornedor.foundation.common.configuration.di

import android.content.Context
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.feature.FeatureFlags
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.controller.TokenController
import com.lornedor.foundation.common.router.controller.SBSFoundationMessagingService
import com.lornedor.foundation.common.session.InactivitySessionTimeout
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPController
import com.lornedor.foundation.landingpage.utils.AppAuthUtils
import com.lornedor.foundation.lowcode.view.addresspicker.data.repository.DefaultGMSPlacesRepository
import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.DefaultAddressPickerUseCase
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationConfirmationViewModel
import com.lornedor.foundation.sme.managerole.data.controller.ManageRoleController
import com.lornedor.foundation.sme.manageteam.data.controller.ManageTeamController
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Builds the Koin graph for the foundation layer from the given context, which every definition
 * below reads through androidContext().
 */
class SBSFoundationModule(
    val context: Context,
) {

    /**
     * Initialize dependencies
     */
    fun initDependencies() {
        // Koin refuses a second startKoin while a global instance is running, so any earlier graph
        // is stopped first. This drops all singles, so they are rebuilt on their next lookup.
        if (GlobalContext.getOrNull() != null) {
            GlobalContext.stopKoin()
        }
        GlobalContext.startKoin {
            // Koin logging is turned on only when SBSLogger reports debug mode.
            if (SBSLogger.instance.isDebugEnabled()) androidLogger(Level.DEBUG)
            androidContext(context)
            modules(getModule())
        }
    }

    private fun getModule(): Module {
        return module {
            // Koin keys definitions by class, so generic arguments are erased: this is the one
            // shared SingleLiveEvent for every consumer.
            single<SingleLiveEvent<Any>> ( definition = SingleLiveEventDefinition )

            single<ApplicationConfiguration> ( definition = ApplicationConfigurationDefinition )
            // FeatureFlags is a factory, so each injection reads featureFlags from the
            // ApplicationConfiguration single again instead of keeping the first value.
            factory<FeatureFlags> ( definition = FeatureFlagsDefinition )
            single<InactivitySessionTimeout> ( definition = InactivitySessionTimeoutDefinition )
            single<TokenController> ( definition = TokenControllerDefinition )
            single<SBSFoundationMessagingService> ( definition = SBSFoundationMessagingServiceDefinition )
            single<AppPinController> ( definition = AppPinControllerDefinition )
            single<AppAuthUtils> ( definition = AppAuthUtilsDefinition )

            single<PushOTPController> ( definition = PushOTPControllerDefinition )
            single<NotificationsServiceController> ( definition = NotificationsServiceControllerDefinition )
            single<AnalyticsController> ( definition = AnalyticsControllerDefinition )
            single<BiometricController> ( definition = BiometricControllerDefinition )
            single<TrustedDeviceController> ( definition = TrustedDeviceControllerDefinition )
            single<ManageTeamController> ( definition = ManageTeamControllerDefinition )
            single<ManageRoleController> ( definition = ManageRoleControllerDefinition )
            // The repository, use case and view model are bound to their concrete classes, and the
            // definitions below look them up by exactly those types.
            single<DefaultGMSPlacesRepository> ( definition = GMSPlacesRepositoryDefinition )
            single<DefaultAddressPickerUseCase> ( definition = AddressPickerUseCaseDefinition )
            // A new view model is created for each ViewModelStoreOwner, and all of them share the
            // single use case.
            viewModel<SBSAddressPickerLocationConfirmationViewModel> ( definition = LocationConfirmationViewModelDefinition )

        }
    }
}
