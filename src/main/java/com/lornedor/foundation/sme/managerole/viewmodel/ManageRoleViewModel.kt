/*
 * Backs a role-management screen. It loads a low-code screen definition into screenData, passes
 * role updates and user removal to ManageRoleController, and passes invite role loading to
 * SendInviteController. updateRole and removeUser record the running operation in state before
 * they delegate. Both hand over errorLiveData, so failures from either request arrive on the same
 * LiveData. Completion of the confirmable-action flow is reported by posting true to
 * confirmationData.
 */
package com.lornedor.foundation.sme.managerole.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.sme.invite.data.controller.SendInviteController
import com.lornedor.foundation.sme.managerole.data.controller.ManageRoleController
import kotlinx.coroutines.launch

class ManageRoleViewModel(
    private val sendInviteController: SendInviteController,
    private val manageRoleController: ManageRoleController
) : ConfirmableActionViewModel() {

    /**
     * Starts as OK and is overwritten with UPDATING_ROLE or DELETING_ROLE when the matching
     * request starts, so it records the request started last; only this class can set it.
     */
    var state: Int = STATE_IDS.OK
        private set
    /**
     * Kept private so that only flowCompleted can post to it; observers see it read-only through
     * confirmationData.
     */
    private val confirmationLiveData = MutableLiveData<Boolean>()
    val confirmationData: LiveData<Boolean> = confirmationLiveData

    /**
     * The screen is paired with its identifier so an observer can tell which requested screen has
     * arrived.
     */
    private val screenLiveData = MutableLiveData<Pair<SBSScreenViewDTO, String>>()
    val screenData: LiveData<Pair<SBSScreenViewDTO, String>> = screenLiveData

    /**
     * Public and mutable because it is passed straight to the controllers, which write failures
     * into it.
     */
    val errorLiveData: MutableLiveData<Any> = MutableLiveData()

    fun loadScreen(resourceId: Int, screenIdentifier: String) {
        // Running in viewModelScope ties the load to the ViewModel's lifetime and cancels it when
        // the ViewModel is cleared.
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(
                resourceId,
                screenIdentifier,
                ApplicationConfiguration.getInstance().context
            )?.let {
                // A null load result leaves screenData unchanged, so observers see no update for a
                // screen that failed to load.
                screenLiveData.value = Pair(it, screenIdentifier)
            }
        }
    }

    fun updateRole(
        lifecycleOwner: LifecycleOwner,
        customerId: String,
        roleId: String,
        userId: String,
        confirmableActionManager: ConfirmableActionManager
    ) {
        // Set before the controller call so state already reads UPDATING_ROLE by the time any
        // result or error arrives.
        state = STATE_IDS.UPDATING_ROLE
        val onError = errorLiveData
        manageRoleController.updateRole(
            lifecycleOwner,
            customerId,
            roleId,
            userId,
            confirmableActionManager,
            onError
        )
    }

    fun removeUser(
        lifecycleOwner: LifecycleOwner,
        customerId: String,
        userId: String,
        confirmableActionManager: ConfirmableActionManager
    ) {
        // Set before the controller call so state already reads DELETING_ROLE by the time any
        // result or error arrives.
        state = STATE_IDS.DELETING_ROLE
        val onError = errorLiveData
        manageRoleController.deleteRole(
            lifecycleOwner,
            customerId,
            userId,
            confirmableActionManager,
            onError
        )
    }

    /**
     * The caller's onError is forwarded alongside this ViewModel's errorLiveData, so loadRoles
     * receives both error targets.
     */
    fun sendInvite(lifecycleOwner: LifecycleOwner, onError: SingleLiveEvent<*>) {
        sendInviteController.loadRoles(
            lifecycleOwner,
            errorLiveData,
            onError
        )
    }

    override fun requestCode(parameters: ConfirmableCodeParameters) {
    }

    override fun flowConfirmed(
        actionID: String,
        authCode: String,
        response: ConfirmableResponse?
    ) {
    }

    /**
     * The response is not inspected; any completion, with or without a response, posts true.
     */
    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        confirmationLiveData.value = true
    }

    /**
     * Naming the companion STATE_IDS lets callers write STATE_IDS.OK as well as
     * ManageRoleViewModel.OK.
     */
    companion object STATE_IDS {
        const val OK: Int = 1453
        const val UPDATING_ROLE: Int = 1451
        const val DELETING_ROLE: Int = 1452
    }
}
