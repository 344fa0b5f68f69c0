/*
 * Shows a low-code error screen for the ErrorModel passed under ErrorActivity's extra key, and
 * returns the user's chosen action to the caller. onCreate reads the model, and loadData shows a
 * loading state and observes the view model's screen content. populateUI builds the header, body
 * and bottom views from each emitted DTO through a factory fed by a data provider. Button presses
 * reach handleButtonAction, which sets RESULT_OK with the action and finishes.
 */
package com.lornedor.foundation.common.error.ui

import android.content.Intent
import android.os.Bundle
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.error.viewmodel.MultipleErrorsViewModel
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.error.ErrorModel
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.MultipleErrorsScreenDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.uicomponents.view.extensions.getSerializableExtraCompat
import org.koin.androidx.viewmodel.ext.android.viewModel

class MultipleErrorsActivity : MainActivity() {

    private val viewModel: MultipleErrorsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.getSerializableExtraCompat(ErrorActivity.Companion.ERROR_DATA, ErrorModel::class.java)?.let { it ->
            loadData(it.exception, it.packageName)
        } ?: SBSLogger.error("ErrorActivity", "Error Exception can not be null")
    }

    private fun loadData(exception: SBSFoundationException?, packageName: LowCodeController.PACKAGE) {
        setLoadingVisible(true)
        // The observer is attached before loading is triggered, and every emission hides the
        // loader and rebuilds the screen.
        viewModel.getScreenContent().observe(this) { screenContentData ->
            setLoadingVisible(false)
            populateUI(screenContentData, exception, packageName)
        }
        viewModel.loadScreenContentViewData()
    }

    private fun populateUI(dto: SBSScreenViewDTO, sbsFoundationException: SBSFoundationException?, packageName: LowCodeController.PACKAGE) {
        // Feedbacks come from the exception's error response; a null exception or response gives
        // the provider null.
        val dataProvider = MultipleErrorsScreenDataProvider(this, packageName, sbsFoundationException?.errorResponse?.feedbacks, ::handleButtonAction, null)
        val factory = SBSFoundationViewModelFactory(this, dataProvider, packageName)
        header?.let {
            HeaderModel(packageName, it, it.context, dto.header).bind()
        }
        val viewDTO = dto.contents

        blurContainer?.removeAllViews()
        val views = factory.createViews(viewDTO)
        // Each content view is added followed by a spacer, so three content views make six
        // additions.
        views.forEach { view ->
            addViewWithMargins(view)
            val space = createSpace(this)
            addViewWithMargins(space)
        }

        // Without bottom elements, the bottom layout is neither cleared nor refilled.
        dto.bottomElements?.let { bottomElement ->
            bottomLayout?.removeAllViews()
            val bottomViews = factory.createViews(bottomElement)
            bottomViews.forEach { view ->
                addBottomView(view)
            }
        }
    }

    /**
     * Any action string finishes the activity; the caller reads it from the "action" extra.
     */
    private fun handleButtonAction(action: String) {
        val resultIntent = Intent().apply {
            putExtra("action", action)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
