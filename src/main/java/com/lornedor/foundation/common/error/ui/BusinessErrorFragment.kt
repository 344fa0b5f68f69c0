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
import com.lornedor.foundation.lowcode.controller.BusinessErrorScreenDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory

/**
 * Low Code screen displaying a business error.
 *
 * This fragment gets method [loadContent] called with contents after request to backend is done.
 *
 * Pressing the OK button finishes the activity with a result [Intent] containing the OK button action's key.
 *
 *  @suppress
 *
 */
class BusinessErrorFragment: MainFragment() {

    /**
     * Scoped to the host activity, so errorModel and the screen content come from the activity's
     * shared instance.
     */
    private val viewModel: ErrorViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fetchData()

        hideAppBar()
    }

    private fun fetchData() {
        // The "!!" throws if the LiveData ever emits null.
        viewModel.getScreenContentLiveData().observe(viewLifecycleOwner) { screenContentResource ->

            loadContent(screenContentResource!!)

        }
        // Blur stays on until loadContent has built the views.
        setBlurEnabled(true)
        viewModel.fetchScreenContent(R.raw.n, "error_business")
    }

    private fun loadContent(dto: SBSScreenViewDTO) {
        // Fill contentView with views
        val businessErrorScreenDataProvider =
            BusinessErrorScreenDataProvider(viewModel.getErrorModel().packageName, viewModel.getErrorModel().exception.errorResponse, ::handleButtonAction)
        val viewFactory = SBSFoundationViewModelFactory(requireContext(), businessErrorScreenDataProvider, viewModel.getErrorModel().packageName)

        // Fill the main list
        val contents = dto.contents
        // Clearing first keeps a repeated emission from duplicating views.
        listContainer?.removeAllViews()
        viewFactory.createViews(contents).forEach { addToListContainer(it) }

        // fill bottom elements
        dto.bottomElements?.let {
            // Bottom elements are optional. When they are null, the content view keeps whatever it
            // already holds.
            contentView?.removeAllViews()
            viewFactory.createViews(it).forEach { view -> addToContentView(view) }
        }

        setBlurEnabled(false)
    }

    /**
     * Only "error_ok" finishes the activity, returning RESULT_OK with the action under "action".
     * Any other action is ignored.
     */
    private fun handleButtonAction(action: String) {
        // We have to react on OK button only
        when (action) {
            "error_ok" -> {
                Intent().apply {
                    putExtra("action", action)
                }.also {
                    activity?.setResult(Activity.RESULT_OK, it)
                    activity?.finish()
                }
            }
        }
    }
}
