package com.lornedor.foundation.sme.invite.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.sme.invite.SMERoles
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.sme.invite.data.entity.SMERoleEntityData

/**
 * Invite form provider: role options come from smeRoles, and field values are only validated,
 * never stored.
 */
open class SendInviteDataProvider(
    private val dataLiveData: MutableLiveData<Any>,
    private val optionSelectedAction: (Any) -> Unit,
    override val topButtonAction: (Any) -> Unit,
    private var bottomButtonAction: ((Any) -> Unit)?,
    private val smeRoles : List<SMERoles>
) : SBSFormScreenDataProvider(), StickyButtonActionDataProvider, OptionListDataProvider {

    /**
     * Rebuilt on each read of options, so every read gives a new list in smeRoles order.
     */
    private fun buildRoleList(): List<SMERoleEntityData> {
        val roles = mutableListOf<SMERoleEntityData>()
        for ((index, smeRole) in smeRoles.withIndex()) {
            roles.add(
                SMERoleEntityData(smeRole.label,smeRole.description,null,isFirstRole(index,smeRole),smeRole.id)
            )
        }
        return roles
    }

    /**
     * The result goes to SMERoleEntityData for each role; by default only index 0 is true, and an
     * empty smeRoles yields no options at all. Subclasses may override it to pick by role.
     */
    open fun isFirstRole(index: Int, smeRole: SMERoles): Boolean {
        return (index == 0)
    }

    override fun notifyFieldValue(identifier: String, value: Any) {
        notifyFieldChanged(identifier, value)
    }

    /**
     * Only revalidates the field; value is ignored, and an unknown identifier is skipped by the
     * safe call.
     */
    private fun notifyFieldChanged(identifier: String?, value: Any?) {
        getFieldModel(identifier)?.validate()
    }

    override fun setFieldValue(identifier: String, value: Any) {
        // Values are not stored by this provider
    }

    override val titleLiveData: LiveData<Any>
        get() = dataLiveData
    override val stateLiveData: LiveData<Any>?
        get() = null
    override val options: List<SMERoleEntityData>
        get() = buildRoleList()
    override val selectionAction: (Any) -> Unit
        get() = optionSelectedAction

    override val bottomButtonActionOverride: ((Any) -> Unit)?
        get() = bottomButtonAction

}
