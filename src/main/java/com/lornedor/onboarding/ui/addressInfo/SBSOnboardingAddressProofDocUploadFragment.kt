/*
 * Hosts the proof-of-address upload screen inside a multi-screen activity, borrowing that
 * activity's view model and data provider rather than owning its own. On view creation it loads
 * the document requirement for the current type into the provider's counts, clears the dropdown,
 * then starts the screen from a raw resource. On screen entry it fills the dropdown from that
 * requirement and resets the fields. Actions are passed up to the activity.
 */
package com.lornedor.onboarding.ui.addressInfo

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import com.lornedor.onboarding.R
import com.lornedor.onboarding.data.model.DocumentRequiredDTO
import com.lornedor.onboarding.lowcode.AddressInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingActionHandler
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity

class SBSOnboardingAddressProofDocUploadFragment : SBSOnboardingBaseFragment(), SBSAddressProofDocumentScreen {

    private val navArgs: SBSOnboardingAddressProofDocUploadFragmentArgs by navArgs()

    /**
     * Resolved lazily from the host activity. It stays null when the activity is not an
     * SBSOnboardingMultiScreenBaseActivity or the held object is another type, and then every safe
     * call on it is skipped.
     */
    private val dataProvider: AddressInfoDataProvider? by lazy { (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenDataProvider as? AddressInfoDataProvider }
    private var screenName = ""
    private val viewModel: SBSOnboardingAddressInfoViewModel? by lazy { (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenViewModel as? SBSOnboardingAddressInfoViewModel }
    private var documentRequired: DocumentRequiredDTO? = null

    /**
     * When the view model or its requirement is null, both provider counts end up null instead of
     * keeping earlier values.
     */
    fun initDocumentData(savedInstanceState: Bundle?) {
        documentRequired = viewModel?.getDocumentRequiredForCurrentType()
        dataProvider?.uploadedDocumentCount = documentRequired?.minimumDocumentTypes
        dataProvider?.requiredDocumentCount = documentRequired?.toDocumentPickerItems()?.size
    }

    /**
     * Ignores the given paddings and always passes null for all four sides to the base.
     */
    override fun setContentPadding(_leftPadding: Int?, _rightPadding: Int?, _bottomPadding: Int?, _topPadding: Int?) {
        super.setContentPadding(null, null, null, null)
    }

    override fun isBackEnabled() = false

    override val fileIconRes: Int?
        get() = documentRequired?.minimumDocumentTypes

    override fun onScreenEnter() {
        super.onScreenEnter()
        // The items must be set before resetFields, so the reset runs against the current document
        // choices.
        dataProvider?.setDropdownItems(documentRequired?.toDocumentPickerItems())
        dataProvider?.resetFields()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before startScreen so documentRequired and the counts are ready when the screen
        // begins.
        initDocumentData(savedInstanceState)
        screenName = navArgs.screenName
        // The dropdown is cleared here and only filled later in onScreenEnter.
        dataProvider?.setDropdownItems(null)
        startScreen(screenName, R.raw.address_proof_doc_upload, false)
    }

    override fun onAction(actionName: String, extra: Any?) {
        // Look for listener to handle action
        (activity as? SBSOnboardingActionHandler)?.handleAction(actionName, requireView(), screenName)
    }
}
