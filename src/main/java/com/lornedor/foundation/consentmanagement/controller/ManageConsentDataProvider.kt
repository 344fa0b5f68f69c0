package com.lornedor.foundation.consentmanagement.controller

import com.lornedor.foundation.data.network.entity.consentmanagement.UserConsent
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

/**
 * Data provider for management of consents.
 * getRowDetailTapAction() tap action for switch
 * getRowDetailMap() initial state of switch
 * getRowDetailErrorAction() on tap for more info for consents
 */
class ManageConsentDataProvider(
    private val mapping: SBSMapping?,
    private val consentList: List<UserConsent>?,
    override val toggleInitState: Map<String, Boolean>,
    private val onMoreInfoTapped: ((UserConsent) -> Unit)?,
    canToggle: (UserConsent) -> Boolean
) : RowDetailDataProvider {

    /** Asks for a consent's switch to flip (the answer redraws the list). */
    private val toggleConsent = canToggle

    /** The row's "more info" link: opens the consent's details. */
    override val rowDetailErrorAction: ((Map<String, Any>?) -> Unit)?
        get() = { data -> findConsent(data)?.let { onMoreInfoTapped?.invoke(it) } }

    /** The row's switch: asks for the consent to be toggled. */
    override val rowDetailTapAction: ((Map<String, Any>?) -> Unit)?
        get() = { data -> findConsent(data)?.let { toggleConsent(it) } }

    /**
     * The row reports its consent by identifier; rows carry it in their colour property too.
     */
    private fun findConsent(data: Map<String, Any>?): UserConsent? {
        val identifier = (data?.get("identifier") ?: data?.get("color"))?.toString() ?: return null
        return consentList?.firstOrNull { it.consentDetails.consentIdentifier == identifier }
    }

    override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail>? {
        // A null consent list yields null rather than an empty list.
        consentList ?: return null

        // Each consent becomes one row, kept in list order.
        return consentList.map {
            val consentDetails = it.consentDetails
            val textProvider = DataProvider(LowCodeController.PACKAGE.FOUNDATION, ConsentProvider(consentDetails))

            RowDetail().apply {
                // Mapping fields are positional: field 0 fills the footer, 1 the unit and 2 the
                // hint. A missing field is passed to resolveValue as null.
                footer = textProvider.resolveValue(mapping?.fields?.getOrNull(0))
                unit = textProvider.resolveValue(mapping?.fields?.getOrNull(1))
                hint = textProvider.resolveValue(mapping?.fields?.getOrNull(2))
                // The row's color property carries the consent identifier.
                color = consentDetails.consentIdentifier
            }
        }.let { ArrayList(it) }
    }
}
