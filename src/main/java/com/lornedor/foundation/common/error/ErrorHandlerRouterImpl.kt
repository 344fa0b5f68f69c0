/*
 * Turns failed request outcomes into error screens. Callers pass a status, an optional
 * SBSFoundationException and a package. The router then either builds an SBSErrorModel and shows
 * it through SBSErrorActivity, or returns an Intent for SBSErrorActivity, ErrorActivity or
 * MultipleErrorsActivity. Status 401 takes priority over every other rule and selects the
 * session-expired screen. setContext must run before anything builds or starts an intent, and
 * every activity start goes through startErrorScreen.
 */
package com.lornedor.foundation.common.error

import android.content.Context
import android.content.Intent
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.base.SBSErrorActivity.SBSErrorModel
import com.lornedor.foundation.common.error.ui.ErrorActivity
import com.lornedor.foundation.common.error.ui.MultipleErrorsActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.ErrorModel
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.io.Serializable

class ErrorHandlerRouterImpl : ErrorHandlerRouter {

    /**
     * Reading this before setContext throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /** True from starting an error screen until the host shows again (the host's onResume clears it). */
    var isErrorScreenShowing = false

    fun setContext(context: Context) {
        this.context = context
    }

    private fun startErrorScreen(intent: Intent?) {
        isErrorScreenShowing = true
        context.startActivity(intent)
    }

    /**
     * Returns null for codes outside 400..599 other than 0, so callers show nothing for them. For
     * example, 302 gives null and 401 gives the session-expired screen. Codes 0, 404 or 500 give a
     * model with only description and button keys, and showErrorActivity later fills in its
     * screen.
     */
    fun createErrorModel(statusCode: Int): SBSErrorModel? =
        if (statusCode !in 400..599 && statusCode != 0) {
            null
        } else {
            when (statusCode) {
                UNAUTHORIZED -> {
                    SBSErrorModel().apply { sbsErrorScreen = Pair(R.raw.r, "error_security_session_expired") }
                }
                else -> {
                    // all other status codes, we considered the Error type is about technical error)
                    SBSErrorModel().apply {
                        descriptionKey = "global_internet_error_subtitle"
                        buttonKey = "global_ok_uppercase"
                    }
                }
            }
        }

    /**
     * Shows a screen immediately rather than returning an intent. ERROR with a null exception, or
     * with a code that createErrorModel rejects, shows nothing. Otherwise the error response and
     * package are copied onto the model first.
     */
    override fun showError(
        status: Resource.STATUS,
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE
    ) {
        when (status) {
            Resource.STATUS.OFFLINE_ERROR -> {
                createNoInternetErrorHandler(packageName).invoke(Throwable())
            }
            Resource.STATUS.ERROR -> {
                sbsFoundationException?.let {
                    createErrorModel(it.statusCode)?.apply {
                        sbsErrorResponse = it.errorResponse
                        this.packageName = packageName
                    }
                }?.let {
                    showErrorActivity(it)
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun handleError(
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE,
        status: Resource.STATUS?
    ) {
        when (status) {
            // A null status is treated like ERROR; getErrorScreenIntent never returns null for
            // these two statuses.
            null -> sbsFoundationException?.let { startErrorScreen(getErrorScreenIntent(it, packageName)) }
            Resource.STATUS.ERROR -> sbsFoundationException?.let { startErrorScreen(getErrorScreenIntent(it, packageName, status)) }
            Resource.STATUS.OFFLINE_ERROR -> {
                createNoInternetErrorHandler(packageName)(Throwable())
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun getErrorScreenIntent(
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE,
        status: Resource.STATUS?
    ): Intent? {

        // Only a null or ERROR status yields an intent, and every other status, OFFLINE_ERROR
        // included, gives null.
        return if (status == null || status == Resource.STATUS.ERROR) {
            when {
                // This check comes first, so an expired session shows the session screen even for
                // BANKING or FOUNDATION.
                sbsFoundationException?.statusCode == UNAUTHORIZED -> {
                    createSessionExpiredIntent()
                }
                packageName == LowCodeController.PACKAGE.BANKING || packageName == LowCodeController.PACKAGE.FOUNDATION -> {
                    createBusinessErrorIntent(sbsFoundationException, packageName)
                }
                else -> {
                    // Packages other than BANKING and FOUNDATION get the generic technical screen,
                    // whatever the exception holds.
                    createTechnicalErrorIntent()
                }
            }
        } else {
            null
        }
    }

    /**
     * Where getErrorScreenIntent gives null, for example for OFFLINE_ERROR, the technical error
     * intent is returned instead.
     */
    override fun createErrorIntent(
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE,
        status: Resource.STATUS?
    ): Intent = getErrorScreenIntent(sbsFoundationException, packageName, status) ?: createTechnicalErrorIntent()

    override fun handleErrorStatus(
        status: Resource.STATUS,
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE
    ) = showError(status, sbsFoundationException, packageName)

    /**
     * Each call of the returned lambda builds and starts the no-internet screen, reading context
     * at that moment. Its Throwable argument is never read.
     */
    fun createNoInternetErrorHandler(packageName: LowCodeController.PACKAGE): (Throwable) -> Unit =
        {
            val errorModel = SBSErrorModel(Pair(R.raw.o, "error_internet_unavailable"))

            val intent = Intent(context, SBSErrorActivity::class.java)
            intent.putExtra("error_data", errorModel)

            startErrorScreen(intent)
        }

    fun showErrorActivity(errorModel: SBSErrorModel) {

        // Models from createErrorModel's non-401 branch, or the blank fallback in
        // handleConfirmableException, arrive with no screen and get the technical-unavailable one
        // here. A preset screen, such as session-expired, is kept.
        if (errorModel.sbsErrorScreen == null) {
            errorModel.sbsErrorScreen = Pair(R.raw.t, "error_technical_unavailable")
        }

        val intent = Intent(context, SBSErrorActivity::class.java).apply {
            putExtra("error_data", errorModel)
        }

        startErrorScreen(intent)
    }

    fun handleConfirmableException(confirmableException: ConfirmableExeption?) {
        confirmableException?.let {
            // For codes that createErrorModel rejects, such as 200, a blank model is used, so a
            // screen still appears and becomes the technical one.
            val errorModel = createErrorModel(it.statusCode) ?: SBSErrorModel()
            errorModel.sbsErrorResponse = it.errorResponse
            showErrorActivity(errorModel)
        }
    }

    /**
     * Uses the same error_data extra key as the no-internet and showErrorActivity paths.
     */
    private fun createIntent(errorData: Serializable?, targetActivity: Class<*>): Intent {
        return Intent().apply {
            putExtra("error_data", errorData)
            setClass(context, targetActivity)
        }
    }

    private fun createSessionExpiredIntent(): Intent {
        return createIntent(
            SBSErrorModel().apply { sbsErrorScreen = Pair(R.raw.r, "error_security_session_expired") },
            SBSErrorActivity::class.java
        )
    }

    private fun createBusinessErrorIntent(
        sbsFoundationException: SBSFoundationException?,
        errorPackage: LowCodeController.PACKAGE
    ): Intent {

        // MultipleErrorsActivity is used only when the response reports multiple business
        // feedbacks. A null exception or response goes to ErrorActivity, with a null extra.
        val targetActivity =
            if (sbsFoundationException?.errorResponse?.hasMultipleBusinessFeedbacks() == true) MultipleErrorsActivity::class.java else ErrorActivity::class.java

        return createIntent(
            sbsFoundationException?.let { ErrorModel(it, errorPackage) },
            targetActivity
        )
    }

    private fun createTechnicalErrorIntent(): Intent {

        val errorModel = SBSErrorModel().apply {
            sbsErrorScreen = Pair(R.raw.t, "error_technical_unavailable")
        }

        return createIntent(
            errorModel,
            SBSErrorActivity::class.java

        )
    }

    companion object {
        /**
         * HTTP 401 Unauthorized; in createErrorModel and getErrorScreenIntent it selects the
         * session-expired screen.
         */
        const val UNAUTHORIZED = 401
    }
}
