/*
 * Renders an error screen from low-code content. On view creation it observes the activity-shared
 * ErrorViewModel, turns on the blur and requests the "error_technical_generic" content. Each
 * delivered DTO is rebuilt into listContainer and, when bottom elements exist, contentView, and
 * then the blur is cleared. Buttons in that content report back through buttonAction.
 */
package com.lornedor.foundation.common.error.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.error.viewmodel.ErrorViewModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.ErrorDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory

class TechnicalGenericFragment: MainFragment() {

    /**
     * Scoped to the hosting activity, so this instance and its LiveData outlive the fragment's
     * view.
     */
    private val errorViewModel: ErrorViewModel by activityViewModels()

    private fun buttonAction(param: String) {
        if (param == "error_ok") {
            val intent = Intent()
            intent.putExtra("action", param)
            // The caller gets RESULT_OK with extra "action" set to "error_ok". Any other param is
            // ignored, and with no attached activity both calls are skipped.
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    //
    // MARK: INTERNAL UTILS
    //
    private fun loadUI(dto: SBSScreenViewDTO) {
        val family = LowCodeController.PACKAGE.FOUNDATION
        // **** Main Content
        val controller = ErrorDataProvider(this::buttonAction, family)
        val viewModelFactory = SBSFoundationViewModelFactory(requireContext(), controller, family)
        val contents = dto.contents
        // --- Remove all subViews
        listContainer?.removeAllViews()
        // --- Building contents
        viewModelFactory.createViews(contents).forEach {
            addToListContainer(it)
        }
        // ***** Bottom Section
        val bottomEls = dto.bottomElements
        // When bottomElements is null, whatever contentView already holds is left in place.
        if (bottomEls != null) {
            // --- Remove all subViews
            contentView?.removeAllViews()
            // --- Building Bottom Section
            viewModelFactory.createViews(bottomEls).forEach {
                addToContentView(it)
            }
        }
        setBlurEnabled(false)
    }

    private fun obtainData() {
        // Registered before the fetch. Each emission, including an earlier value still held by the
        // shared LiveData, is rendered by loadUI, which also clears the blur enabled below.
        errorViewModel.getScreenContentLiveData().observe(viewLifecycleOwner) { loadUI(it) }
        setBlurEnabled(true)
        errorViewModel.fetchScreenContent(R.raw.s, "error_technical_generic")
    }

    // ------------------------------------------------------------------------
    // RENDERING
    // ------------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        obtainData()
        hideAppBar()
    }
}
