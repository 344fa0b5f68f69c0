/*
 * Shows an error screen for an ErrorModel passed in the launching intent: the model goes to the
 * view model first, and the view model then supplies the fragment that fills the window's content
 * area. Without the extra, only an error is logged and nothing is shown.
 */
package com.lornedor.foundation.common.error.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lornedor.foundation.common.error.viewmodel.ErrorViewModel
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.error.ErrorModel
import com.lornedor.foundation.uicomponents.view.extensions.getSerializableExtraCompat
import com.lornedor.foundation.view.SBSAppActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity to handle errors.
 * Manages the ErrorViewModel and handles the fragment for the error.
 */
class ErrorActivity : SBSAppActivity() {

    private val viewModel: ErrorViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model is stored before the fragment is requested; a missing extra, or one that is
        // not an ErrorModel, takes the logging branch.
        intent?.getSerializableExtraCompat(ERROR_DATA, ErrorModel::class.java)?.let { model ->
            viewModel.setErrorModel(model)
            showInitialFragment()
        } ?: SBSLogger.error("ErrorActivity", "Error Exception can not be null")
    }

    private fun showInitialFragment() {
        // A null fragment leaves the activity with no content.
        val fragment = viewModel.createErrorFragment()
        fragment?.let { replaceContent(it) }
    }

    private fun replaceContent(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            replace(android.R.id.content, fragment)
            commit()
        }
    }

    companion object{
        const val ERROR_DATA       = "error_data"
    }
}
