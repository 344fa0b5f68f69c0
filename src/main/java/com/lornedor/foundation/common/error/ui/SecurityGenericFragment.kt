/*
 * Renders the generic security error screen from a low-code DTO and closes the host activity when
 * the user confirms. loadData observes the view model scoped to the host activity, turns on blur
 * and requests the screen content from a raw resource. populateUI then builds the list and bottom
 * views and turns blur off again. Only the "error_ok" action produces a result.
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

class SecurityGenericFragment : MainFragment() {

    private val viewModel: ErrorViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        hideAppBar()
    }

    private fun loadData() {
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not register a second one.
        viewModel.getScreenContentLiveData().observe(viewLifecycleOwner) { screenContentData ->
            populateUI(screenContentData)
        }
        // Blur stays on until populateUI has built the views.
        setBlurEnabled(true)
        viewModel.fetchScreenContent(R.raw.q, "error_security_generic")
    }

    private fun populateUI(dto: SBSScreenViewDTO) {
        val packageName = LowCodeController.PACKAGE.FOUNDATION
        val dataProvider = ErrorDataProvider(::onButtonAction, packageName)
        val factory = SBSFoundationViewModelFactory(requireContext(), dataProvider, packageName)

        val screenContentDTO = dto.contents
        listContainer?.removeAllViews()
        val screenContentViews = factory.createViews(screenContentDTO)
        screenContentViews.forEach { view ->
            addToListContainer(view)
        }

        // If bottomElements is null, contentView keeps whatever it already held.
        dto.bottomElements?.let { bottomElement ->
            contentView?.removeAllViews()
            val bottomElementsViews = factory.createViews(bottomElement)
            bottomElementsViews.forEach { view ->
                addToContentView(view)
            }
        }
        setBlurEnabled(false)
    }

    private fun onButtonAction(action: String) {
        // Other actions are ignored and the screen stays open.
        if (action == "error_ok") {
            val resultIntent = Intent().apply {
                putExtra("action", action)
            }
            // If the fragment is no longer attached, activity is null and nothing happens.
            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
        }
    }
}
