/*
 * Shows the document-upload screen of the id-info flow, described by the
 * onboarding_id_info_doc_upload raw resource, using the data provider and view model owned by the
 * hosting multi-screen activity. Back is disabled and every action goes straight to the activity.
 */
package com.lornedor.onboarding.ui.idinfo

import android.os.Bundle
import android.view.View

import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.IdInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity

class SBSOnboardingIdInformationDocUploadFragment : SBSOnboardingBaseFragment() {
    /**
     * Resolved lazily on first use; null when the host is not a multi-screen activity or holds a
     * different provider type, so each use goes through safe calls.
     */
    private val dataProvider by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenDataProvider as? IdInfoDataProvider
    }

    private val viewModel by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenViewModel as? SBSOnboardingIdInfoViewModel
    }

    override fun setContentPadding(leftPadding: Int?, rightPadding: Int?, bottomPadding: Int?, topPadding: Int?) {
        super.setContentPadding(null, null, null, null)
    }

    override fun isBackEnabled() = false

    override fun onScreenEnter() {
        // Upload state is pushed into the provider before the base class enters the screen, and
        // the form fields are reset only afterwards.
        dataProvider?.uploadEnabled?.value = viewModel?.isUploadComplete(0)
        super.onScreenEnter()
        dataProvider?.resetFields()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startScreen(
            screenName = "file_upload",
            resourceId = R.raw.onboarding_id_info_doc_upload,
            isStageConfigRequired = true
        )
        updateScreenName("file_upload")
    }

    override fun onAction(actionName: String, extra: Any?) {
        (activity as SBSOnboardingBaseActivity).onActionSelected(actionName)
    }
}
