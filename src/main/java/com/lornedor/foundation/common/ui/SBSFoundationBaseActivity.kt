/*
 * Base activity that shows or hides a loading view, shows localized error dialogs, and loads the
 * language config. loadLanguageConfig stores the package config that showErrorDialog needs. On
 * success it hides loading and calls onConfigLoaded for subclasses; otherwise it shows an error.
 * Back presses are ignored.
 */
package com.lornedor.foundation.common.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lornedor.foundation.R
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import java.util.Locale

/**
 * Base Activity for foundation activities
 */
open class SBSFoundationBaseActivity : AppCompatActivity() {

    private var loadingView: View? = null
    private var packageConfig: SBSFoundationPackageConfig? = null

    override fun onBackPressed() {
        // Back navigation is disabled
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The loading view is looked up only through this overload, so layouts set another way
        // leave it null and the loading calls do nothing.
        loadingView = findViewById(R.id.loadingView)
    }

    fun showLoading() {
        loadingView?.let {
            it.visibility = View.VISIBLE
        }
    }

    fun hideLoading() {
        // runOnUiThread lets callers on any thread hide the view; showLoading has no such wrapper
        // and must be called on the UI thread.
        runOnUiThread {
            if (loadingView != null) loadingView!!.visibility = View.GONE
        }
    }

    open fun onConfigLoaded() {
        // To be overridden
    }

    internal fun showErrorDialog(
        errorMessage: String,
        params: Array<Any?>? = null,
        response: Result<*>? = null
    ) {
        // packageConfig must already be set by loadLanguageConfig, since both strings are resolved
        // through it.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(
            LocalizationUtils.formatString(errorMessage, this, packageConfig!!, params)
        )
        builder.setPositiveButton(
            LocalizationUtils.resolveString("ok", this, packageConfig!!)
        ) { dialog, id ->
            onDialogButtonClicked(dialog, id)
        }
        builder.show()
    }

    private fun onDialogButtonClicked(dialog: DialogInterface?, id: Int) {
    }

    internal fun loadLanguageConfig(sbsFoundationPackageConfig: SBSFoundationPackageConfig) {
        packageConfig = sbsFoundationPackageConfig
        val loadLocale = Locale.getDefault().language
        sbsFoundationPackageConfig.loadLanguage(loadLocale) { exception, response ->
            if (sbsFoundationPackageConfig.languageConfig != null) {
                hideLoading()
                onConfigLoaded()
            } else {
                showErrorDialog(exception?.localizedMessage ?: "unknown_error", null, response as? Result<*>)
            }
        }
    }
}
