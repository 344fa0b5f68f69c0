package com.lornedor.banking.application.banking.dashboard.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lornedor.banking.application.banking.navigation.NavigationActionDestination
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.auth.SBSFoundationAuth
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.router.controller.PushNotificationsController
import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO

class BankingDashboardViewModel(
  private val userCustomerController: CustomerController,
  private val sessionController: SessionController,
  private val appSessionController: AppSessionController,
  private val notificationController: NotificationsServiceController
) : ViewModel() {

  private val notificationsEnabled: Boolean
    get() = notificationController.isEnabled()

  /**
   * False when the controller is not a PushNotificationsController or the check yields null.
   */
  fun isPushRegistered(): Boolean {
    val pushController = notificationController as? PushNotificationsController
    return pushController?.isNotificationsEnabled(ApplicationConfiguration.getInstance().context) == true
  }

  /**
   * A missing scope counts as no user-management access.
   */
  fun isUserManagementAuth(sbsFoundationAuth: SBSFoundationAuth): Boolean {
    return sbsFoundationAuth.scope?.contains(
      "dbs.onboarding.user-management"
    ) == true
  }

  /**
   * Fresh result holders are passed and no reference is kept, so nothing is read back from them
   * here.
   */
  fun loadCustomers(lifecycleOwner: LifecycleOwner) {
    userCustomerController.getCustomer(
      lifecycleOwner,
      MutableLiveData<Any?>(),
      SingleLiveEvent<Any?>(),
      NetworkRepository.CACHE_POLICY.TIMEOUT_EXPIRATION
    )
  }

  /**
   * Only top-level items and their direct children are filtered; deeper levels are left as they
   * are, null children stay null, and order is kept.
   */
  fun removeManageTeamScreen(menus: List<SBSNavigationElementDTO>): List<SBSNavigationElementDTO> {
    // remove the manage team screen from the menu
    val updatedMenus = menus.filterNot { it.reference == "manage_team_screen" }

    // also remove the relevant menu item if for some reason it is one of the children
    return updatedMenus.map { menu ->
      menu.copy(children = menu.children?.filterNot { it.reference == "manage_team_screen" })
    }
  }

  /**
   * Needs both a non-empty access token and an active app session; a null token gives false.
   * The session controller hands the access token out through getRefreshToken (getAccessToken
   * gives the customer's display name, which only a loaded customer sets).
   */
  val isUserLoggedIn: Boolean
    get() = sessionController.refreshToken?.isNotEmpty() == true && appSessionController.isActive

  fun updatePushNotifications(owner: LifecycleOwner) {
    // remove or add push notifications depending on the registration and enabled state
    if (SBSFoundation.hasStoredCredentials()) {
      val isRegistered = isPushRegistered()
      val inEnabled = notificationsEnabled

      if (!isRegistered && inEnabled) {
        unregisterPushNotifications()
      } else if (isRegistered && !inEnabled) {
        observeNotifications(owner)
      }
    }
  }

  fun observeNotifications(owner: LifecycleOwner) {
    notificationController.observe(owner, MutableLiveData())
  }

  /**
   * Does nothing when the controller is not a PushNotificationsController.
   */
  private fun unregisterPushNotifications() {
    (notificationController as? PushNotificationsController)?.unregisterPushToken(null)
  }

  fun findElementByReference(
    sbsNavigationElementDTOS: List<SBSNavigationElementDTO>,
    reference: String
  ): SBSNavigationElementDTO? {
    // Returns the first match only, or null when none matches or the list is empty.
    return sbsNavigationElementDTOS.firstOrNull { it.reference == reference }
  }

  /**
   * Matches on title, not reference.
   */
  fun findMoreMenuItem(sbsNavigationElementDTOS: List<SBSNavigationElementDTO>): SBSNavigationElementDTO? {
    return sbsNavigationElementDTOS.firstOrNull { it.title == "menu_item_more" }
  }

  // keeps non-screen elements and screens that have a known navigation destination
  fun filterNavigableElements(list: List<SBSNavigationElementDTO>): List<SBSNavigationElementDTO> {
    // Because && short-circuits, getDestination is consulted only for elements whose actionType is
    // exactly "screen".
    return list.filter { !(it.actionType == "screen" && NavigationActionDestination().getFragment(it.reference) == null) || !(it.actionType == "screen") }
  }
}
