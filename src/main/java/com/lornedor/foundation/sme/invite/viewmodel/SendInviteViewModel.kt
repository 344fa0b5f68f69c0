/*
 * Drives the invite-team-member screen: loadData fills screenLiveData with a low-code screen
 * definition, loadRoles asks the controller to fill rolesResult, and sendInvite reshapes the form
 * JSON before passing it to the controller. The controller does the network work and posts the
 * outcome to inviteResult or to the caller's onError. This class only owns the LiveData holders
 * and decides the request shape. sendInvite takes the chosen role as an argument instead of
 * reading rolesResult.
 */
package com.lornedor.foundation.sme.invite.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.sme.invite.data.controller.SendInviteController
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SendInviteViewModel(private val controller: SendInviteController) : ViewModel() {

    /**
    LiveData holding the result of the send invite request
     */
    val inviteResult: MutableLiveData<Any?> get() = _inviteResult
    /**
     * inviteResult is a getter with no backing field, so it reads this property on each access,
     * and declaring it above this line causes no problem.
     */
    private val _inviteResult = MutableLiveData<Any?>()

    /**
    LiveData holding the result of the roles request
     */
    val rolesResult = MutableLiveData<Any?>()

    /**
    Loads the invite team member screen configuration
     */
    fun loadData() {
        // Runs in viewModelScope, so the load is cancelled when the ViewModel is cleared.
        // screenData is set only when the helper returns a screen, so a null result keeps the
        // previous value.
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().getContext()
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.w, "invite_team_member",
                context
            )
                ?.apply { screenData.value = this }
        }
    }


    /**
    LiveData to Produce the screen json
     */
    val screenLiveData: LiveData<SBSScreenViewDTO?>
        get() = screenData

    private val screenData = MutableLiveData<SBSScreenViewDTO?>()

    /**
    To send user invitation based on selected roles
     */
    fun sendInvite(
        lifecycleOwner: LifecycleOwner, request: JSONObject,
        onError: SingleLiveEvent<Any?>, roles: Any?, customerID: String?
    ) {
        // With a null customerID nothing is sent and onError is not signalled.
        customerID?.apply {
            val inviteRequest: JSONObject = buildInviteRequest(request, roles)
            controller.sendUserInvite(
                lifecycleOwner, this, _inviteResult,
                onError, inviteRequest
            )
        }
    }

    /**
    To load the roles into rolesResult
     */
    fun loadRoles(
        lifecycleOwner: LifecycleOwner,
        onError: SingleLiveEvent<Any?>
    ) {
        controller.loadRoles(lifecycleOwner, rolesResult, onError)
    }

    /**
     * build invite request object by processing request object
     */
    private fun buildInviteRequest(request: JSONObject, roles: Any?): JSONObject {
        // Missing keys read as empty strings. For example, dial_code "+65" and phone_number
        // "91234567" give phone "+6591234567", and a missing dial_code leaves only the number.
        val sbsPhoneNumber = request.optString("dial_code") + request.optString("phone_number")
        request.put("phone", sbsPhoneNumber)
        // Wraps the single role as [{"id": roles}]. org.json drops a key put with null, so a null
        // roles gives [{}].
        request.put("roles", JSONArray().put(JSONObject().put("id", roles)))
        // The request is changed in place and returned, so the caller's JSONObject also loses
        // dial_code and phone_number.
        request.remove("dial_code")
        request.remove("phone_number")
        return request
    }
}
