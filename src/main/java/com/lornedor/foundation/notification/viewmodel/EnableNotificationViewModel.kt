/*
 * Supplies the enable-notification screen to its activity and marks that screen as shown. loadData
 * reads the bundled low-code configuration and publishes its enable_notification screen to
 * screenData, but publishes nothing on a null result.
 */
package com.lornedor.foundation.notification.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.router.controller.PushNotificationsController
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import kotlinx.coroutines.launch

class EnableNotificationViewModel(
    private val notificationController: NotificationsServiceController
) : ViewModel() {

    private val _screenData = MutableLiveData<SBSScreenViewDTO>()
    val screenData: MutableLiveData<SBSScreenViewDTO> = _screenData

    fun loadData() {
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context

            val data = FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.lowcode_configuration,
                "enable_notification",
                context
            )

            data?.let {
                // viewModelScope runs on the main dispatcher, so setting value directly is allowed
                // here.
                _screenData.value = it
            }
        }
    }

    fun registerPushNotifications() {
        // as? gives null for any other controller type, and the shown-screen mark is then skipped.
        val pushNotificationsController =
            notificationController as? PushNotificationsController

        pushNotificationsController?.markNotificationEnableScreenShown()
    }
}
