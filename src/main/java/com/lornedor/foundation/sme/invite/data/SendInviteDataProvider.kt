/*
 * Supplies a low-code form screen with its title LiveData, a role option list, and button and
 * selection callbacks, all passed in through the constructor. Field changes only trigger
 * validation of the matching field model. No field values are kept, and there is no state
 * LiveData.
 */
package com.lornedor.foundation.sme.invite.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.sme.invite.SMERoles
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.sme.invite.data.entity.SMERoleEntityData

open class SendInviteDataProvider(
    private val dataLiveData: MutableLiveData<*>,
    private val optionSelectedAction: (Any?) -> Unit,
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)?,
    private val smeRoles: List<*>
) : SBSFormScreenDataProvider(), StickyButtonActionDataProvider, OptionListDataProvider {

    /**
     * One option per role received from the server (SMERoles); other values are skipped.
     */
    private fun buildRoleList(): List<SMERoleEntityData> {
        val roles = mutableListOf<SMERoleEntityData>()
        // Non-SMERoles entries are dropped before indexing. For [null, a, b], role a gets index 0,
        // so isFirstRole(0, a) is true by default.
        for ((index, smeRole) in smeRoles.filterIsInstance<SMERoles>().withIndex()) {
            roles.add(
                SMERoleEntityData(smeRole.label.orEmpty(),smeRole.description,null,isFirstRole(index,smeRole),smeRole.id)
            )
        }
        return roles
    }

    /**
     * Subclasses can override this to choose which role gets the flag; by default only the first
     * role does.
     */
    open fun isFirstRole(index: Int, smeRole: SMERoles): Boolean {
        return (index == 0)
    }

    override fun notifyFieldValue(identifier: String, value: Any) {
        notifyFieldChanged(identifier, value)
    }

    private fun notifyFieldChanged(identifier: String?, value: Any?) {
        // The value is ignored; if the identifier is null or no field model is found, validation
        // is skipped.
        identifier?.let { getFieldModel(it) }?.validate()
    }

    override fun setFieldValue(identifier: String, value: Any) {
        // Values are not stored by this provider
    }

    override fun getTitleLiveData(): LiveData<*> = dataLiveData

    override fun getStateLiveData(): LiveData<*>? = null

    /**
     * Rebuilt from smeRoles on every call.
     */
    override fun getOptions(): List<SMERoleEntityData> = buildRoleList()

    override fun getSelectionAction(): (Any?) -> Unit = optionSelectedAction

}
