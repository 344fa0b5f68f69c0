/*
 * Backs the app PIN unlock screen: it loads a low-code screen description into screenData for
 * observers, sends the analytics events for the PIN login steps, and checks a value carried in a
 * JSON string against the PIN held by AppPinController. Screen loading runs in a coroutine, while
 * tracking and PIN matching run synchronously on the caller's thread.
 */
package com.lornedor.foundation.apppin.unlockapppin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

class UnlockAppPinViewModel(controller: AppPinController) : ViewModel() {

    var state: Int = 0
    val screenData: MutableLiveData<SBSScreenViewDTO> = MutableLiveData()

    private val appPinController: AppPinController = controller

    /**
     * Koin resolves this lazily, so the controller is looked up on the first tracking call rather
     * than when the view model is built.
     */
    private val analyticsController: Lazy<AnalyticsController> =
        KoinJavaComponent.inject(AnalyticsController::class.java)

    /**
     * The pair's first and second values go unchanged to the low-code helper. The coroutine runs
     * in viewModelScope, so it is cancelled when the view model is cleared, and a null result
     * leaves screenData holding its previous value.
     */
    fun loadData(screenPair: Pair<Int, String>) {
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(screenPair.first, screenPair.second, ApplicationConfiguration.getInstance().context)
                ?.let {
                    screenData.value = it
                }
        }
    }

    /**
     * The three tracking methods share the AppPinLogin category and the INPUT click type, and
     * differ only in event name and action.
     */
    fun trackLoginFailed() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.AppPinLoginFailed,
                FoundationAnalyticsCategory.Login(FoundationAnalyticsCategory.Login.LoginLogoutAnalyticsSubCategory.AppPinLogin),
                ClickType.INPUT,
                AnalyticsEventAction.ErrorMessageDisplayed,
            )
        )
    }

    fun trackLoginStep1() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.AppPinLoginStep1,
                FoundationAnalyticsCategory.Login(FoundationAnalyticsCategory.Login.LoginLogoutAnalyticsSubCategory.AppPinLogin),
                ClickType.INPUT,
                AnalyticsEventAction.LoginByAppPin,
            )
        )
    }

    fun trackLoginSuccess() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AnalyticsEventName.AppPinLoginSuccess,
                FoundationAnalyticsCategory.Login(FoundationAnalyticsCategory.Login.LoginLogoutAnalyticsSubCategory.AppPinLogin),
                ClickType.INPUT,
                AnalyticsEventAction.LoginByAppPinSuccess,
            )
        )
    }

    private val analytics: Lazy<AnalyticsController>
        get() = analyticsController

    private fun getAnalyticsController(): AnalyticsController =
        analytics.value

    /**
     * Reads the attribute's value from the JSON and compares it with the stored PIN; for example,
     * {"pin":"1234"} with attribute "pin" matches only when getPin returns "1234".
     */
    fun isJsonAttributeMatching(jsonString: String, attribute: String?): Boolean {
        try {
            // The JSON is only parsed when an attribute is given
            val attributeValue = attribute?.let { JSONObject(jsonString).getString(it) }

            return attributeValue == appPinController.getPin()
        } catch (e: Exception) {
            return false
        }
    }
}
