/*
 * Feeds a profile screen from one customer record and its access profile. It passes the screen's
 * callbacks through, places a sticky-button action on the top or bottom button by package and
 * action name, maps "customer.*" keys to values, and builds the profile header row. Because
 * objectDataProvider returns this instance, the DataProvider built in createRowDetail resolves
 * mapping fields back through getValue.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.molecules.SBSStickyButton
import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO.AccessProfile
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.profile.viewmodel.CustomerEntity

class ProfileDataProvider(
    private val customer: CustomerEntity,
    contactUsClick: (String) -> Unit,
    actionClick: (String) -> Unit,
    applicationSettingsClicked: ((String) -> Unit)?,
    source: LowCodeController.PACKAGE,
    profileItems: AccessProfile?,
    onRowTap: ((RowDetail, Int) -> Unit)?
) : RowDetailDataProvider, StickyButtonActionDataProvider, ActionScreenDataProvider,
    ObjectDataProvider {

    override val action: ActionCallback = contactUsClick
    override val topButtonAction: ActionCallback = actionClick
    override val bottomButtonAction: ActionCallback? = applicationSettingsClicked
    private val lowcodePackage = source
    private val accessProfile = profileItems
    override val onItemTapped: ((RowDetail, Int) -> Unit)? = onRowTap

    override val objectDataProvider: ObjectDataProvider
        get() = this

    /**
     * Only the pair of package and topButtonAction is matched: ONBOARDING with "create_profile"
     * gives TOP, ONBOARDING with "logout" gives BOTTOM, and BANKING swaps the two, always paired
     * with false. Any other pair, including a null action, yields LiveData holding null; the
     * LiveData is set once and never updated.
     */
    override fun getButtonActionData(
        topButtonAction: String?,
        bottomButtonAction: String?
    ): LiveData<Pair<SBSStickyButton.ButtonOrder, Boolean>?> {
        // The package decides whether the action sits on the top or the bottom button
        return MutableLiveData(
            when {
                (lowcodePackage to topButtonAction) == (LowCodeController.PACKAGE.ONBOARDING to "create_profile") -> SBSStickyButton.ButtonOrder.TOP to false
                (lowcodePackage to topButtonAction) == (LowCodeController.PACKAGE.ONBOARDING to "logout") -> SBSStickyButton.ButtonOrder.BOTTOM to false

                (lowcodePackage to topButtonAction) == (LowCodeController.PACKAGE.BANKING to "logout") -> SBSStickyButton.ButtonOrder.TOP to false
                (lowcodePackage to topButtonAction) == (LowCodeController.PACKAGE.BANKING to "create_profile") -> SBSStickyButton.ButtonOrder.BOTTOM to false
                else -> null
            }
        )
    }

    /**
     * An unknown key and a null customer field both give an empty string, so callers cannot tell
     * them apart. "customer.customerName" is read from the access profile, not the customer, and
     * is empty when no profile was passed.
     */
    override fun getValue(key: String): String = when (key) {
        "customer.attributes.full_name" -> customer.name ?: ""
        "customer.attributes.dob" -> customer.dob ?: ""
        "customer.attributes.email" -> customer.email ?: ""
        "customer.attributes.mobile" -> customer.mobile ?: ""
        "customer.attributes.address" -> customer.address ?: ""
        "customer.attributes.zipcode" -> customer.zipcode ?: ""
        "customer.attributes.country" -> customer.country ?: ""
        "customer.customerName" -> accessProfile?.customerName ?: ""
        else -> ""
    }

    override fun createRowDetail(
        identifier: String?,
        mapping: SBSMapping,
        packageType: LowCodeController.PACKAGE
    ): RowDetail? = when (identifier) {
        "user-profile-unique-locator" -> {
            // Unlike the interface default, this row is returned even when its values are blank:
            // field 0 becomes the footer and field 1 the subtitle. The description is "profile"
            // only for the exact category "NATURAL_PERSON"; any other category or a missing
            // profile gives "business".
            val provider = DataProvider(packageType, objectDataProvider)
            RowDetail().apply {
                this.footer = provider.resolveValue(mapping.fields?.getOrNull(0))
                this.description = if (accessProfile?.customerCategory == "NATURAL_PERSON") "profile" else "business"
                this.subtitle = provider.resolveValue(mapping.fields?.getOrNull(1))
            }
        }
        else -> super.createRowDetail(identifier, mapping, packageType)
    }
}
