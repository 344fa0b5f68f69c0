/*
 * Backs the manage-profile screen: it loads the screen's low-code layout into LiveData, reports
 * whether an app PIN or biometrics are active, forwards a session flag, and sends analytics events
 * for privacy and security actions. Required actions go through executeRequiredActionController,
 * which receives the shared actionResult event only after that event has been set to LOADING.
 * Observers of actionResult therefore see LOADING first. Dependencies come in through the
 * constructor, except the analytics controller, which Koin supplies on first use.
 */
package com.lornedor.foundation.profile.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.auth.controller.ExecuteRequiredActionController
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.auth.ACTION
import com.lornedor.foundation.data.network.entity.auth.RequiredActionRequest
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.user.biometrics.BiometricController
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class ManageProfileViewModel(
    private val executeRequiredActionController: ExecuteRequiredActionController,
    private val appSessionController: AppSessionController,
    private val biometricController: BiometricController,
    private val appPinController: AppPinController
): ViewModel(){
    /**
     * Kept private so only this class writes screen content; the UI observes the read-only
     * screenContent view of the same object.
     */
    private val screenContentData = MutableLiveData<SBSScreenViewDTO?>()
    val screenContent: LiveData<SBSScreenViewDTO?> = screenContentData

    /**
     * Carries the outcome of executeRequiredAction, starting with a LOADING Resource.
     */
    val actionResult = SingleLiveEvent<Resource<Any>>()

    /**
     * Resolved lazily by Koin on the first trackEvent call, not when the ViewModel is built.
     */
    private val analyticsController by KoinJavaComponent.inject<AnalyticsController>(AnalyticsController::class.java)

    /**
     * A null PIN and an empty PIN both give false; "== true" turns the nullable result into a
     * plain Boolean.
     */
    fun hasAppPin(): Boolean {
        return appPinController.getPin()?.isNotEmpty() == true
    }

    /**
     * Both checks must hold; when biometrics are unavailable, isBiometricEnabled is not called at
     * all.
     */
    fun isBiometricEnabled(): Boolean{
        return  biometricController.isBiometricAvailable() && biometricController.isBiometricEnabled()
    }

    /**
     * Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared.
     */
    fun loadScreenContent(){
        viewModelScope.launch {
            // The context comes from the application configuration singleton, since the ViewModel
            // is not given one.
            val context = ApplicationConfiguration.instance.context
            // A null result leaves the previous screen content in place instead of clearing it.
            FoundationLowCodeHelper.loadLowCodeScreen(R.raw.manage_profile, "manage_profile", context)?.let { result ->
                screenContentData.value = result
            }
        }
    }

    fun setSessionDisabled(value: Boolean){
        appSessionController.setDebug(value)
    }

    /**
     * The click trackers below send ClickActionEvent with SELECT. The success trackers send
     * ScreenTypeEvent with CONTENT. Every event uses the PrivacyAndSecurity subcategory under
     * More.
     */
    fun trackChangePasswordClick(){
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.ChangePasswordStep1,
                FoundationAnalyticsCategory.More(MoreAnalyticsSubCategory.PrivacyAndSecurity),
                ClickType.SELECT,
                AnalyticsEventAction.ChangePassword
            )
        )
    }

    fun trackChangePasswordSuccess(){
        analyticsController.trackEvent(
            ScreenTypeEvent(
                AnalyticsEventName.ChangePasswordSuccess,
                FoundationAnalyticsCategory.More(MoreAnalyticsSubCategory.PrivacyAndSecurity),
                ScreenType.CONTENT,
                AnalyticsEventAction.ChangePasswordSuccess
            )
        )
    }

    /**
     * Email has a click tracker here but no success tracker.
     */
    fun trackUpdateEmailClick(){
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.UpdateEmailAddressStep1,
                FoundationAnalyticsCategory.More(MoreAnalyticsSubCategory.PrivacyAndSecurity),
                ClickType.SELECT,
                AnalyticsEventAction.UpdateEmailAddress
            )
        )
    }

    fun trackUpdateMobileClick(){
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.UpdateMobileNumberStep1,
                FoundationAnalyticsCategory.More(MoreAnalyticsSubCategory.PrivacyAndSecurity),
                ClickType.SELECT,
                AnalyticsEventAction.UpdateMobileNumber
            )
        )
    }

    fun trackUpdateMobileSuccess(){
        analyticsController.trackEvent(
            ScreenTypeEvent(
                AnalyticsEventName.UpdateMobileNumberSuccess,
                FoundationAnalyticsCategory.More(MoreAnalyticsSubCategory.PrivacyAndSecurity),
                ScreenType.CONTENT,
                AnalyticsEventAction.UpdateMobileNumberSuccess
            )
        )
    }

    fun trackUpdateSecurityQuestionsClick(){
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.UpdateSecurityQuestionsStep1,
                FoundationAnalyticsCategory.More(MoreAnalyticsSubCategory.PrivacyAndSecurity),
                ClickType.SELECT,
                AnalyticsEventAction.UpdateSecuirityQuestion
            )
        )
    }

    fun trackUpdateSecurityQuestionsSuccess(){
        analyticsController.trackEvent(
            ScreenTypeEvent(
                AnalyticsEventName.UpdateSecurityQuestionsSuccess,
                FoundationAnalyticsCategory.More(MoreAnalyticsSubCategory.PrivacyAndSecurity),
                ScreenType.CONTENT,
                AnalyticsEventAction.UpdateSecurityQuestionsSuccess
            )
        )
    }

    fun executeRequiredAction(lifecycleOwner: LifecycleOwner, action: ACTION) {
        // LOADING is set before the request starts, so observers show progress before any result
        // arrives.
        actionResult.value = Resource<Any>().apply { status = Resource.STATUS.LOADING }
        executeRequiredActionController.execute(
            lifecycleOwner,
            RequiredActionRequest(action.path,action.action,300,action.redirectUri),
            @Suppress("UNCHECKED_CAST") (actionResult as SingleLiveEvent<Any?>)
        )
    }
}
