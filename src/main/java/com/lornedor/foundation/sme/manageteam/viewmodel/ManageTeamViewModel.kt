/*
 * Holds the state of the manage-team screen: the screen layout, loaded from a bundled low-code
 * resource on viewModelScope, and the customer's users, fetched through ManageTeamController, go
 * into two private LiveData that mediator combines for the view. Each getCustomerUsers call
 * creates a fresh LiveData for its result, and that LiveData's observer routes loaded data to the
 * users source and errors to errorEvent. Flyout layouts and errors are emitted through
 * SingleLiveEvent instances. deleteInvitation reports its progress on resourceLiveData, starting
 * with a LOADING resource. Both remote calls read the customer id from the auth claims.
 */
package com.lornedor.foundation.sme.manageteam.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.auth.SBSFoundationAuth
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.listeners.PairMediatorLiveData
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.sme.manageteam.data.controller.ManageTeamController
import kotlinx.coroutines.launch

class ManageTeamViewModel(private val manageTeamController: ManageTeamController) : ViewModel() {

    private val usersLiveData = MutableLiveData<CustomerUsers>()
    private val screenLiveData = MutableLiveData<SBSScreenViewDTO>()

    val resourceLiveData = MutableLiveData<Resource<Any>>()
    val flyoutEvent: MutableLiveData<SBSScreenViewDTO> = SingleLiveEvent()
    var mediator = PairMediatorLiveData(usersLiveData, screenLiveData)
        private set
    var errorEvent = SingleLiveEvent<Resource<Any>>()
        private set
    var selectedInvitationAction: String? = null
    /**
     * Keeps the LiveData of the latest getCustomerUsers call so that the next call can remove its
     * observers.
     */
    private var customerUsersLiveData: MutableLiveData<Resource<Any>>? = null

    fun loadScreenContent() {
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context
            val dto = FoundationLowCodeHelper.loadLowCodeScreen(R.raw.manage_team, "manage_team", context)
            // A null result from the helper posts nothing, so observers keep the previous screen.
            dto?.also { screenLiveData.postValue(it) }
        }
    }

    fun fetchFlyout(bottomComponentsToRemove: List<String>) {
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context
            val dto = FoundationLowCodeHelper.loadLowCodeScreen(
                    R.raw.manage_invitation, "manage_invitation",
                    context,
                    bottomComponentsToRemove
            )
            dto?.also { flyoutEvent.postValue(it) }
        }
    }

    fun getCustomerUsers(owner: LifecycleOwner, sbsFoundationAuth: SBSFoundationAuth) {
        // Removing the earlier observer stops a request that is still running from also posting to
        // usersLiveData or errorEvent.
        customerUsersLiveData?.removeObservers(owner)
        val innerLiveData = MutableLiveData<Resource<Any>>()
        customerUsersLiveData = innerLiveData

        innerLiveData.observe(owner, { res ->
            when (res.status) {
                Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                    // Cache and network results are handled alike, and a null payload is ignored
                    // rather than clearing the user list.
                    val users = res.data as CustomerUsers?
                    if (users != null) {
                        usersLiveData.postValue(users)
                    }
                }
                Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                    errorEvent.postValue(res)
                }
                else -> {
                }
            }
        })
        // When getClaims returns null, no request is made and the observer just registered stays
        // idle.
        sbsFoundationAuth.getClaims()?.optString("customer_id")?.also {
            val customerId = it
            manageTeamController.getCustomerUsers(owner, innerLiveData, customerId)
        }
    }

    fun deleteInvitation(owner: LifecycleOwner, sbsFoundationAuth: SBSFoundationAuth, invitationId: String) {
        // Without claims the method returns before posting LOADING, so nothing visible changes.
        val customerId = sbsFoundationAuth.getClaims()?.optString("customer_id") ?: return
        val liveData = resourceLiveData
        val r = Resource<Any>()
        // LOADING is posted before the controller call so the view can show progress, and the
        // controller gets the same resourceLiveData for its result.
        r.status = Resource.STATUS.LOADING
        liveData.postValue(r)
        manageTeamController.deleteInvitation(owner, liveData, customerId, invitationId)
    }
}
