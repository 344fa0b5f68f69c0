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
import org.koin.core.module.dsl.new
import org.koin.dsl.binds

/**
 * Applies every foundation definition to the module it is given, so the caller decides which Koin
 * module holds them. Being a private object, only this file can invoke it.
 */
private object SBSFoundationModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Each new(::X) resolves every constructor parameter of X with get(). Each parameter type
        // must therefore be declared in the same Koin application, or resolution fails when X is
        // first requested, not when the module loads. Declaration order here does not matter,
        // because definitions are resolved lazily.
        module.run {
            // A single is built on first request and then shared by every later caller in the same
            // Koin container.
            single { new(::AppAuthUtils) }

            single { new(::ApplicationConfiguration) }

            single { new(::Router) }

            single { new(::SessionController) }

            single { new(::AppSessionController) }

            single { new(::MessageController) }

            single { new(::SendInviteController) }

            single { new(::UserConsentController) }

            single { new(::ExecuteRequiredActionController) }

            single { new(::AppPinController) }

            single { new(::BiometricController) }

            single { new(::NotificationsServiceController) }

            single { new(::SBSFoundationMessagingService) }

            // A factory, unlike the singles around it, builds a new FeatureFlags on every
            // injection, so no instance is shared between callers.
            factory { new(::FeatureFlags) }

            single { new(::TokenController) }

            single { new(::InactivitySessionTimeout) }

            // Koin keys definitions by class without type arguments. Every request for a
            // SingleLiveEvent, whatever its element type, receives this one shared instance.
            single { SingleLiveEvent<Any>() }

            single { new(::DefaultGMSPlacesRepository) }

            // One DefaultAddressPickerUseCase instance also answers requests for
            // GetAddressPredictionUseCase and GetPlaceDetailsUseCase. It must implement both,
            // because binds casts it to those types.
            single { new(::DefaultAddressPickerUseCase) } binds arrayOf(GetAddressPredictionUseCase::class, GetPlaceDetailsUseCase::class)

            single { new(::PushOTPController) }

            single { new(::AnalyticsController) }

            single { new(::TrustedDeviceController) }

            single { new(::ManageTeamController) }

            single { new(::ManageRoleController) }


            // A viewModel definition is kept in the ViewModelStore of the Activity or Fragment
            // that requests it. It lives until that owner is cleared.
            viewModel<com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationConfirmationViewModel> { new(::SBSAddressPickerLocationConfirmationViewModel) }

            viewModel<com.lornedor.foundation.lowcode.view.addresspicker.viewmodel.SBSAddressPickerLocationSearchViewModel> { new(::SBSAddressPickerLocationSearchViewModel) }

            viewModel<UserProfileViewModel> { new(::UserProfileViewModel) }

            viewModel<PrivacyAndSecurityViewModel> { new(::PrivacyAndSecurityViewModel) }
            //landingpageviewmodels
            viewModel<LandingPageViewModel> { new(::LandingPageViewModel) }

            viewModel<BiometricEnableViewModel> { new(::BiometricEnableViewModel) }

            viewModel<BiometricAccessDeniedViewModel> { new(::BiometricAccessDeniedViewModel) }

            viewModel<SetUpTrustedDeviceViewModel> { new(::SetUpTrustedDeviceViewModel) }

            viewModel<ManageTrustedDevicesViewModel> { new(::ManageTrustedDevicesViewModel) }

            viewModel<EnableNotificationViewModel> { new(::EnableNotificationViewModel) }

            viewModel<SMSVerificationViewModel> { new(::SMSVerificationViewModel) }

            viewModel<UpdateTrustedDevicesViewModel> { new(::UpdateTrustedDevicesViewModel) }
            //confirmableoperationsviewmodels
            viewModel<AuthorisationRequestViewModel> { new(::AuthorisationRequestViewModel) }

            viewModel<AuthorisationPendingViewModel> { new(::AuthorisationPendingViewModel) }

            viewModel<ShareAppViewModel> { new(::ShareAppViewModel) }

            viewModel<SensitiveActionPermissionsViewModel> { new(::SensitiveActionPermissionsViewModel) }
            //error-viewmodels
            viewModel<MultipleErrorsViewModel> { new(::MultipleErrorsViewModel) }

            viewModel<ErrorViewModel> { new(::ErrorViewModel) }
            //message-viewmodels
            viewModel<MessageViewModel> { new(::MessageViewModel) }

            // This definition matches requests for SFoundationBaseViewModel itself. Subclasses
            // registered under their own types are not returned for it.
            viewModel<SFoundationBaseViewModel> { new(::SFoundationBaseViewModel) }

            viewModel<WebviewViewModel> { new(::WebviewViewModel) }

            viewModel<ManageProfileViewModel> { new(::ManageProfileViewModel) }

            viewModel<ManageConsentViewModel> { new(::ManageConsentViewModel) }

            viewModel<ConsentMoreInfoViewModel> { new(::ConsentMoreInfoViewModel) }

            viewModel<MessageInboxViewModel> { new(::MessageInboxViewModel) }

            viewModel<MessageDetailViewModel> { new(::MessageDetailViewModel) }

            viewModel<SendInviteViewModel> { new(::SendInviteViewModel) }
            //managementviewmodels
            viewModel<ManageTeamViewModel> { new(::ManageTeamViewModel) }

            viewModel<ManageRoleViewModel> { new(::ManageRoleViewModel) }

            viewModel<SelectProfileViewModel> { new(::SelectProfileViewModel) }

            viewModel<CreateAppPinViewModel> { new(::CreateAppPinViewModel) }

            viewModel<UnlockAppPinViewModel> { new(::UnlockAppPinViewModel) }

            viewModel<SBSDocumentPreviewViewModel> { new(::SBSDocumentPreviewViewModel) }
        }
    }
}
