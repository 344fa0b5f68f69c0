/*
 * Builds the set of callbacks a caller uses for each state of a loading resource, filling in a
 * default for any callback left null. Error defaults show a dialog with a fixed message and a
 * dismiss button. Loading defaults show or hide a progress bar through the activity. The defaults
 * are chosen once in init, so the callbacks stay fixed afterwards.
 */
package com.lornedor.foundation.data

import android.content.Context
import android.content.DialogInterface
import android.widget.ProgressBar
import androidx.annotation.StringRes
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.SFoundationBaseActivity
import com.lornedor.foundation.uicomponents.view.extensions.createDialogWithActions

open class ResourceActionsWrapped<E> constructor(
    context: Context,
    onLoaded: (E?) -> Unit,
    onGenericError: ((t: Throwable?) -> Unit)? = null,
    onOfflineError: ((t: Throwable?) -> Unit)? = null,
    activity: SFoundationBaseActivity? = null,
    progressBar: ProgressBar? = null,
    onLoading: (() -> Unit)? = null,
    onFinishLoading: (() -> Unit)? = null
) {

    /**
     * Outside code can read these callbacks but cannot replace them, because their setters are
     * private.
     */
    var onLoaded: (E?) -> Unit
        private set
    var onGenericError: (t: Throwable?) -> Unit
        private set
    var onOfflineError: (t: Throwable?) -> Unit
        private set
    val onLoading: () -> Unit
    val onFinishLoading: () -> Unit

    private fun getErrorDialog(context: Context, @StringRes message: Int): (Throwable?) -> Unit {
        // The Throwable passed in is ignored, so the dialog shows only the fixed message resource.
        return {
            context.createDialogWithActions(
                title = R.string.error_dialog_title,
                message = message,
                positiveButton = R.string.dialog_dismiss,
                positiveAction = { dialog: DialogInterface -> dialog.dismiss() })
        }
    }

    private fun createFinishLoading(
        activity: SFoundationBaseActivity?,
        progressBar: ProgressBar?
    ) = activity.getLoadingFun(progressBar, show = false)

    private fun createGenericError(context: Context): (t: Throwable?) -> Unit =
        getErrorDialog(context, R.string.generic_error_message)

    private fun createLoading(
        activity: SFoundationBaseActivity?,
        progressBar: ProgressBar?
    ) = activity.getLoadingFun(progressBar, show = true)

    private fun SFoundationBaseActivity?.getLoadingFun(
        progressBar: ProgressBar?,
        show: Boolean
    ): () -> Unit {
        return {
            // If either the activity or the progress bar is null, the returned function does
            // nothing, so the loading defaults are silent no-ops.
            if (this != null && progressBar != null) {
                setLoading(progressBar, show)
            }
        }
    }

    private fun createOfflineError(context: Context):(t: Throwable?) -> Unit = getErrorDialog(context, R.string.offline_error_message)

    init {
        this.onLoaded = onLoaded
        // For example, passing null here leaves a dialog that shows generic_error_message each
        // time a generic error occurs.
        this.onGenericError = onGenericError ?: createGenericError(context)
        this.onOfflineError = onOfflineError ?: createOfflineError(context)
        this.onLoading = onLoading ?: createLoading(activity, progressBar)
        this.onFinishLoading = onFinishLoading ?: createFinishLoading(activity, progressBar)
    }

}
