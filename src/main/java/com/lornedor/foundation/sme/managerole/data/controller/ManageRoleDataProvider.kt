/*
 * Extends the invite data provider so that the role screen labels the user by full name and
 * preselects the role that the user already holds.
 */
package com.lornedor.foundation.sme.managerole.data.controller

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.sme.invite.SMERoles
import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.sme.invite.data.SendInviteDataProvider

class ManageRoleDataProvider(
    liveData: MutableLiveData<*>,
    optionSelected: (Any?) -> Unit,
    topButtonAction: (String) -> Unit, bottomButtonAction: ((String) -> Unit)?,
    smeRolesList: List<*>,
    private val userData: CustomerUsers.User
) : SendInviteDataProvider(
    liveData, optionSelected, topButtonAction,
    bottomButtonAction, smeRolesList
), ObjectDataProvider {

    /**
     * For example, firstName "Ana" and lastName "Lee" give "Ana Lee". Any other key gives an empty
     * string.
     */
    override fun getValue(key: String) = when (key) {
        "users.full_name" -> listOf(userData.firstName, userData.lastName).joinToString(" ")
        else -> ""
    }


    /**
     * Ignores index and matches on the user's first role id. If the user has no roles, the
     * comparison is against null.
     */
    override fun isFirstRole(index: Int, roles: SMERoles): Boolean {
        return roles.id == userData.roles.firstOrNull()?.id
    }

}
