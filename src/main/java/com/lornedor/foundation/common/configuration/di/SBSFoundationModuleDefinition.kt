/*
 * Registers the foundation layer's shared services and screen view models into a Koin module,
 * pairing each type with a separate definition object that builds it. Long-lived controllers,
 * repositories and configuration are declared with single, so every consumer within one Koin
 * application receives the same instance; FeatureFlags alone is declared with factory, and screen
 * state holders with viewModel. The caller supplies the Module and this object fills it in, so
 * nothing here is created until the first lookup of a type. The address-picker use case is the one
 * definition published under extra interface types as well as its own.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.apppin.createpin.viewmodel.CreateAppPinViewModel
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.apppin.unlockapppin.viewmodel.UnlockAppPinViewModel
import com.lornedor.foundation.auth.controller.ExecuteRequiredActionController
import com.lornedor.foundation.biometrics.viewmodel.BiometricAccessDeniedViewModel
import com.lornedor.foundation.biometrics.viewmodel.BiometricEnableViewModel
import com.lornedor.foundation.common.base.SFoundationBaseViewModel
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.feature.FeatureFlags
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.controller.TokenController
import com.lornedor.foundation.common.coordinator.Router
import com.lornedor.foundation.common.error.viewmodel.ErrorViewModel
import com.lornedor.foundation.common.error.viewmodel.MultipleErrorsViewModel
import com.lornedor.foundation.common.router.controller.SBSFoundationMessagingService
import com.lornedor.foundation.common.session.InactivitySessionTimeout
import com.lornedor.foundation.common.webview.viewmodel.WebviewViewModel
import com.lornedor.foundation.confirmableoperations.authorisationpending.viewmodel.AuthorisationPendingViewModel
import com.lornedor.foundation.confirmableoperations.authorisationrequest.viewmodel.AuthorisationRequestViewModel
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPController
import com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.viewmodel.SensitiveActionPermissionsViewModel
import com.lornedor.foundation.consentmanagement.controller.UserConsentController
import com.lornedor.foundation.consentmanagement.viewmodel.ConsentMoreInfoViewModel
import com.lornedor.foundation.consentmanagement.viewmodel.ManageConsentViewModel
import com.lornedor.foundation.landingpage.utils.AppAuthUtils
import com.lornedor.foundation.landingpage.viewmodel.LandingPageViewModel
import com.lornedor.foundation.lowcode.view.addresspicker.data.repository.DefaultGMSPlacesRepository
import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.DefaultAddressPickerUseCase
import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.GetAddressPredictionUseCase
import com.lornedor.foundation.lowcode.view.addresspicker.domain.usecase.GetPlaceDetailsUseCase
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationConfirmationViewModel
import com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationSearchViewModel
import com.lornedor.foundation.lowcode.view.uploadfile.ui.preview.SBSDocumentPreviewViewModel
import com.lornedor.foundation.message.data.controller.MessageController
import com.lornedor.foundation.message.viewmodel.MessageDetailViewModel
import com.lornedor.foundation.message.viewmodel.MessageInboxViewModel
import com.lornedor.foundation.message.viewmodel.MessageViewModel
import com.lornedor.foundation.notification.viewmodel.EnableNotificationViewModel
import com.lornedor.foundation.privacysecurity.viewmodel.PrivacyAndSecurityViewModel
import com.lornedor.foundation.profile.viewmodel.ManageProfileViewModel
import com.lornedor.foundation.profile.viewmodel.UserProfileViewModel
import com.lornedor.foundation.shareapp.viewmodel.ShareAppViewModel
import com.lornedor.foundation.sme.invite.data.controller.SendInviteController
import com.lornedor.foundation.sme.invite.viewmodel.SendInviteViewModel
import com.lornedor.foundation.sme.managerole.data.controller.ManageRoleController
import com.lornedor.foundation.sme.managerole.viewmodel.ManageRoleViewModel
import com.lornedor.foundation.sme.manageteam.data.controller.ManageTeamController
import com.lornedor.foundation.sme.manageteam.viewmodel.ManageTeamViewModel
import com.lornedor.foundation.sme.selectprofile.viewmodel.SelectProfileViewModel
import com.lornedor.foundation.smsverification.viewmodel.SMSVerificationViewModel
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController
import com.lornedor.foundation.trusteddevice.viewmodel.ManageTrustedDevicesViewModel
import com.lornedor.foundation.trusteddevice.viewmodel.SetUpTrustedDeviceViewModel
import com.lornedor.foundation.trusteddevice.viewmodel.UpdateTrustedDevicesViewModel
import com.lornedor.foundation.user.biometrics.BiometricController

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.binds

/**
 * Because it implements Function1<Module, Unit>, the object has the same type as a Koin module
 * body (Module.() -> Unit) and can be passed wherever such a lambda is expected. Being an object,
 * it holds no state, so applying it to two different modules declares the same definitions in
 * both.
 */
internal object SBSFoundationModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Each definition object builds its type and resolves what it needs with get(). Each such
        // type must therefore be declared in the same Koin application, or resolution fails when
        // it is first requested, not when the module loads. Declaration order here does not matter,
        // because definitions are resolved lazily.
        module.run {
            // The type argument, not the runtime class the definition returns, is the lookup key,
            // so consumers must ask for AppAuthUtils exactly. A subtype the definition might build
            // is not reachable under its own class unless it is bound as well.
            single<AppAuthUtils>(definition = AppAuthUtilsDefinition)

            single<ApplicationConfiguration>(definition = ApplicationConfigurationDefinition)

            single<Router>(definition = RouterDefinition)

            single<SessionController>(definition = SessionControllerDefinition)

            single<AppSessionController>(definition = AppSessionControllerDefinition)

            single<MessageController>(definition = MessageControllerDefinition)

            single<SendInviteController>(definition = SendInviteControllerFactory)

            single<UserConsentController>(definition = UserConsentControllerFactory)

            single<ExecuteRequiredActionController>(definition = ExecuteRequiredActionControllerFactory)

            single<AppPinController>(definition = AppPinControllerDefinition)

            single<BiometricController>(definition = BiometricControllerDefinition)

            single<NotificationsServiceController>(definition = NotificationsServiceControllerDefinition)

            single<SBSFoundationMessagingService>(definition = SBSFoundationMessagingServiceDefinition)

            // factory returns a fresh FeatureFlags on every resolution, so each dependent that
            // injects it holds its own instance rather than sharing one, unlike the single
            // declarations around it.
            factory<FeatureFlags>(definition = FeatureFlagsDefinition)

            single<TokenController>(definition = TokenControllerDefinition)

            single<InactivitySessionTimeout>(definition = InactivitySessionTimeoutDefinition)

            // Koin keys definitions by the erased class, so the Any argument is not part of the
            // key, and any further unqualified SingleLiveEvent definition would share this key.
            // The one instance is shared by every component that injects it, so an event posted
            // through it by one component reaches any observer of that same object.
            single<SingleLiveEvent<Any>>(definition = SingleLiveEventDefinition)

            // Registered under its concrete class only, so it is found by requesting
            // DefaultGMSPlacesRepository itself. Asking for any interface it may implement finds
            // nothing from this line.
            single<DefaultGMSPlacesRepository>(definition = GMSPlacesRepositoryDefinition)

            // binds adds GetAddressPredictionUseCase and GetPlaceDetailsUseCase as secondary keys
            // for this one definition, so a request for either interface, or for
            // DefaultAddressPickerUseCase, returns the same singleton rather than three separate
            // objects. For example, a view model asking for GetPlaceDetailsUseCase after another
            // asked for GetAddressPredictionUseCase receives the object already built for the
            // first request.
            single<DefaultAddressPickerUseCase>(definition = AddressPickerUseCaseDefinition) binds arrayOf(GetAddressPredictionUseCase::class, GetPlaceDetailsUseCase::class)

            single<PushOTPController>(definition = PushOTPControllerDefinition)

            single<AnalyticsController>(definition = AnalyticsControllerDefinition)

            single<TrustedDeviceController>(definition = TrustedDeviceControllerDefinition)

            single<ManageTeamController>(definition = ManageTeamControllerDefinition)

            single<ManageRoleController>(definition = ManageRoleControllerDefinition)


            // From here on, viewModel declarations tie each instance to the ViewModelStoreOwner
            // that requests it. The same activity or fragment gets the same instance back across
            // configuration changes, and the instance is cleared with that owner instead of living
            // as long as the Koin application like the singles above.
            viewModel<com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationConfirmationViewModel>(definition = LocationConfirmationViewModelDefinition)

            viewModel<com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationSearchViewModel>(definition = AddressPickerLocationSearchViewModelDefinition)

            viewModel<UserProfileViewModel>(definition = UserProfileViewModelDefinition)

            viewModel<PrivacyAndSecurityViewModel>(definition = PrivacyAndSecurityViewModelDefinition)
            //landingpageviewmodels
            viewModel<LandingPageViewModel>(definition = LandingPageViewModelDefinition)

            viewModel<BiometricEnableViewModel>(definition = BiometricEnableViewModelDefinition)

            viewModel<BiometricAccessDeniedViewModel>(definition = BiometricAccessDeniedViewModelDefinition)

            viewModel<SetUpTrustedDeviceViewModel>(definition = SetUpTrustedDeviceViewModelDefinition)

            viewModel<ManageTrustedDevicesViewModel>(definition = ManageTrustedDevicesViewModelDefinition)

            viewModel<EnableNotificationViewModel>(definition = EnableNotificationViewModelDefinition)

            viewModel<SMSVerificationViewModel>(definition = SMSVerificationViewModelDefinition)

            viewModel<UpdateTrustedDevicesViewModel>(definition = UpdateTrustedDevicesViewModelDefinition)
            //confirmableoperationsviewmodels
            viewModel<AuthorisationRequestViewModel>(definition = AuthorisationRequestViewModelDefinition)

            viewModel<AuthorisationPendingViewModel>(definition = AuthorisationPendingViewModelDefinition)

            viewModel<ShareAppViewModel>(definition = ShareAppViewModelDefinition)

            viewModel<SensitiveActionPermissionsViewModel>(definition = SensitiveActionPermissionsViewModelDefinition)
            //error-viewmodels
            viewModel<MultipleErrorsViewModel>(definition = MultipleErrorsViewModelDefinition)

            viewModel<ErrorViewModel>(definition = ErrorViewModelDefinition)
            //message-viewmodels
            viewModel<MessageViewModel>(definition = MessageViewModelDefinition)

            // The base class is registered in its own right, so requesting
            // SFoundationBaseViewModel yields whatever SFoundationBaseViewModelDefinition builds.
            // The other view models declared here are keyed by their own classes, and none of them
            // is returned for a request of the base type.
            viewModel<SFoundationBaseViewModel>(definition = SFoundationBaseViewModelDefinition)

            viewModel<WebviewViewModel>(definition = WebviewViewModelDefinition)

            viewModel<ManageProfileViewModel>(definition = ManageProfileViewModelDefinition)

            viewModel<ManageConsentViewModel>(definition = ManageConsentViewModelDefinition)

            viewModel<ConsentMoreInfoViewModel>(definition = ConsentMoreInfoViewModelDefinition)

            viewModel<MessageInboxViewModel>(definition = MessageInboxViewModelDefinition)

            viewModel<MessageDetailViewModel>(definition = MessageDetailViewModelDefinition)

            viewModel<SendInviteViewModel>(definition = SendInviteViewModelDefinition)
            //managementviewmodels
            viewModel<ManageTeamViewModel>(definition = ManageTeamViewModelDefinition)

            viewModel<ManageRoleViewModel>(definition = ManageRoleViewModelDefinition)

            viewModel<SelectProfileViewModel>(definition = SelectProfileViewModelDefinition)

            viewModel<CreateAppPinViewModel>(definition = CreateAppPinViewModelDefinition)

            viewModel<UnlockAppPinViewModel>(definition = UnlockAppPinViewModelDefinition)

            // A view model that is not declared in this block cannot be obtained through Koin's
            // view model lookups. Each one needs its own line pairing its class with a definition
            // object.
            viewModel<SBSDocumentPreviewViewModel>(definition = SBSDocumentPreviewViewModelDefinition)
        }
    }
}
