/*
 * Callback for the theme config load: if the config now holds a theme, it continues with the
 * activity's language load; otherwise it shows an error dialog on the UI thread with the exception
 * message or the unknown_error key.
 */
package com.lornedor.foundation.common.ui

import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.config.SBSFoundationPackageConfig

internal class ThemeConfigCallback(
    private val activity: SBSFoundationBaseActivity,
    private val config: SBSFoundationPackageConfig
) : (Exception?, Result<*>?) -> Unit {

    override fun invoke(exception: Exception?, response: Result<*>?) {
        showThemeResult(exception, response)
    }

    fun showThemeResult(exception: Exception?, response: Result<*>?) {
        if (config.themeConfig != null) {
            activity.loadLanguageConfig(config)
        } else {
            activity.runOnUiThread {
                reportError(activity, exception, response)
            }
        }
    }

    private fun reportError(
        baseActivity: SBSFoundationBaseActivity,
        exception: Exception?,
        response: Result<*>?
    ) {
        baseActivity.showErrorDialog(exception?.localizedMessage ?: "unknown_error", null, response)
    }
}
