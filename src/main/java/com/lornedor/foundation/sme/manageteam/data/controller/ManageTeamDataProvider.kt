/*
 * Turns a CustomerUsers snapshot into rows for a manage-team screen, split into owner, team and
 * invitation sections, and sends row taps back to the invitation or team handler. createRowDetails
 * picks the section from the first mapping's type. It then builds each row's text by resolving
 * mapping fields through a DataProvider that wraps a ValueDataProvider bound to one user or
 * invitation. Team and invitation rows store the user id or invitation uid in icon, and
 * onItemTapped later matches that value against customerUsers to find the tapped entry.
 */
package com.lornedor.foundation.sme.manageteam.data.controller

import com.lornedor.foundation.auth.SBSFoundationAuth
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

internal class ManageTeamDataProvider(
    private val customerUsers: CustomerUsers,
    private val sbsFoundationAuth: SBSFoundationAuth,
    private val onInvitationTapped: ((invitation: CustomerUsers.Invitation) -> Unit)?,
    private val onTeamTapped: ((user: CustomerUsers.User) -> Unit)?,
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)?
) : RowDetailDataProvider, StickyButtonActionDataProvider {
    /**
     * The getter returns a new lambda on each read. Invitations are searched first, so if an
     * invitation uid equals a user id, the invitation wins.
     */
    override val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = { rowDetail, _ ->
            val invitation = customerUsers.invitations.firstOrNull { it.uid == rowDetail.icon }

            // Falls back to the team members when no invitation matched or no invitation handler is set
            invitation?.let { onInvitationTapped?.invoke(it) } ?: run {
                // Because columnIndex must be 0, a tap on the signed-in user's own row (set to 8
                // in createRowDetails) matches no user and does nothing.
                val user = customerUsers.users.firstOrNull {
                    it.userId == rowDetail.icon && rowDetail.columnIndex == 0
                }
                user?.let { onTeamTapped?.invoke(it) }
            }
        }
    
    override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail> {
        val result = ArrayList<RowDetail>()
        
        // Only the first mapping is read, and its type is lowercased, so "Team" selects the team
        // branch. A null or unrecognised type leaves the result empty.
        val key = mappings?.firstOrNull()?.type?.lowercase()
        when (key) {
            "owner" -> {
                // The owner is the first user whose first role is OWNER. If there is none, a null
                // user is passed on and every user key resolves to "".
                val owner = customerUsers.users.firstOrNull { user ->
                    user.roles.firstOrNull()?.name == CustomerUsers.Role.RoleTypes.OWNER.roleName
                }
                
                val dataProvider = DataProvider(
                    LowCodeController.PACKAGE.FOUNDATION,
                    ValueDataProvider(user = owner)
                )
                
                result.add(RowDetail().apply {
                    // The owner row sets only footer, taken from field 0.
                    footer = dataProvider.resolveValue(mappings?.firstOrNull()?.fields?.getOrNull(0))
                })
            }
            "team" -> {
                // Users with no roles stay in the team list, because their null first role never
                // equals the owner role name.
                val users = customerUsers.users.filter { user ->
                    user.roles.firstOrNull()?.name != CustomerUsers.Role.RoleTypes.OWNER.roleName
                }
                
                users.forEach { user ->
                    val dataProvider = DataProvider(
                        LowCodeController.PACKAGE.FOUNDATION,
                        ValueDataProvider(user = user)
                    )
                    
                    result.add(RowDetail().apply {
                        icon = user.userId
                        footer = dataProvider.resolveValue(mappings?.firstOrNull()?.fields?.getOrNull(0))
                        // Field 1 supplies the unit, and an empty resolved string is stored as
                        // null.
                        unit = dataProvider.resolveValue(mappings?.firstOrNull()?.fields?.getOrNull(1)).run { ifEmpty { null } }
                        // 0 (visible) for other members, 8 (gone) for the signed-in user's own row
                        columnIndex = if (sbsFoundationAuth.getClaims()?.opt("user") != user.userId) 0 else 8
                    })
                }
            }
            "invitations" -> {
                customerUsers.invitations.forEach { invitation ->
                    val dataProvider = DataProvider(
                        LowCodeController.PACKAGE.FOUNDATION,
                        ValueDataProvider(invitation = invitation)
                    )
                    
                    // Field 1 is lowercased before both the localization lookup and the match
                    // below, so "EXPIRED" becomes "expired".
                    val status = dataProvider.resolveValue(mappings?.firstOrNull()?.fields?.getOrNull(1)).lowercase()
                    result.add(RowDetail().apply {
                        icon = invitation.uid
                        footer = dataProvider.resolveValue(mappings?.firstOrNull()?.fields?.getOrNull(0))
                        tooltip = LocalizationUtils.getLocalizedString(
                            LowCodeController.PACKAGE.FOUNDATION,
                            status
                        )
                        // Pending invitations get the warning key and expired ones the error key.
                        // Any other status leaves key null.
                        this.key = when (status) {
                            "pending" -> "warning.warning"
                            "expired" -> "error.error"
                            else -> null
                        }
                    })
                }
            }
        }
        
        return result
    }
    
    /**
     * Each instance is bound to either a user or an invitation, so keys for the other kind resolve
     * to "".
     */
    private inner class ValueDataProvider(
        private val user: CustomerUsers.User? = null,
        private val invitation: CustomerUsers.Invitation? = null
    ) : ObjectDataProvider {
        /**
         * Unknown keys and missing values resolve to "" rather than null.
         */
        override fun getValue(key: String): String {
            return when (key) {
                "users.roles.label" -> user?.roles?.firstOrNull()?.label ?: ""
                "users.first_name" -> user?.firstName ?: ""
                "users.last_name" -> user?.lastName ?: ""

                "invitations.first_name" -> invitation?.firstName ?: ""
                "invitations.last_name" -> invitation?.lastName ?: ""
                "invitations.status" -> invitation?.status ?: ""

                else -> ""
            }
        }
    }
}
