/*
 * Asks the foundation's force-update service whether the installed version name is below the
 * minimum stored under a remote config key. If it is, it builds an alert dialog that cannot be
 * cancelled, and its one button opens the app's market link. checkForUpdate is the entry point: it
 * resolves the context from a weak reference, then checkIfUpdateNeeded handles the async result
 * and calls showForceUpdateDialog. The built dialog is stored in currentDialog. When the context
 * is an Activity, a lifecycle callback dismisses that dialog and clears the field once the
 * Activity is destroyed.
 */
package com.lornedor.foundation.update

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.coordinator.Router
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.remoteconfig.ForceUpdate
import com.lornedor.foundation.remoteconfig.RemoteConfigKey
import java.lang.ref.WeakReference

internal object ForceUpdateApp {

    /**
     * Holds the last dialog built, even one that was never shown, until its Activity is
     * destroyed; null when no context was available.
     */
    private var currentDialog: Dialog? = null


    /**
     * Check if there is a new version
     */
    private fun checkIfUpdateNeeded(
        appVersion: AppVersion,
        context: Context?,
        router: Router
    ) {
        SBSFoundation.instance.getForceUpdate().checkForceUpdate(
            appVersion.versionName,
            RemoteConfigKey.MIN_VERSION.value
        ){ result ->
            when (result) {
                is Result.Success -> {
                    val versionRequired = result.data

                    // The data is a nullable Boolean, so comparing with true lets both false and
                    // null pass through without a dialog.
                    if (versionRequired == true)
                        showForceUpdateDialog(
                            appVersion,
                            context,
                            router
                        )
                }
                is Result.Error -> {
                    // An Error that carries no exception is dropped without logging.
                    result.exception?.let { exception ->
                        SBSLogger.instance
                            .logException("ForceUpdateApp", "Check app update failed", exception)
                    }
                }
            }
        }
    }

    /**
     * @param context
     * @param uri Uri to the store you would like to open
     */
    private fun openStore(
        context: Context?,
        uri: Uri
    ) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        // With a null context no activity is started and nothing is reported.
        context?.startActivity(intent)
    }

    /**
     * Create and show the alert dialog that will not be skippable
     * @param context
     */
    private fun showForceUpdateDialog(
        appVersion: AppVersion,
        context: Context?,
        router: Router
    ) {
        var alertDialog: Dialog? = null
        router.createStartIntent(context, null)

        if (null != context) {
            // create the alert dialog
            val alertDialogBuilder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.b))
            // Back presses and outside taps do not close the dialog, so its positive button is the
            // only way to act on it.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton(R.string.b) { _, _ ->
                openStore(
                    context,
                    appVersion.marketUri
                )
            }
            alertDialogBuilder.setMessage(R.string.c)
            alertDialog = alertDialogBuilder.create()
        }
        // The nullable type check also matches a null context; the null check in the next
        // condition then rejects it.
        if (context is Activity?) {
            val activity: Activity? = context
            // A finishing Activity is skipped, so the dialog is built but never shown, yet it is
            // still stored below.
            if (null != activity && !activity.isFinishing && alertDialog != null && !alertDialog.isShowing) {
                alertDialog.show()
            }
        }
        // Assigned even when null or unshown, replacing any dialog kept from an earlier call.
        currentDialog = alertDialog
        // Only an Activity context gets cleanup; with any other context the dialog stays
        // referenced until a later call replaces it.
        if (context is Activity && alertDialog != null) {
            releaseOnDestroy(context, alertDialog)
        }
    }

    /**
     * Dismisses the dialog and drops the stored reference when its Activity is destroyed.
     */
    private fun releaseOnDestroy(activity: Activity, dialog: Dialog) {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                // These callbacks fire for every Activity in the application, so events from other
                // Activities are ignored.
                if (destroyed !== activity) return
                // Unregistering here means each registration handles exactly one destroy event.
                destroyed.application.unregisterActivityLifecycleCallbacks(this)
                if (dialog.isShowing) dialog.dismiss()
                // The identity check stops this callback from clearing a newer dialog stored by a
                // later call.
                if (currentDialog === dialog) currentDialog = null
            }
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    /**
     * Check if there is a new version
     */
    fun checkForUpdate(
        contextWeakReference: WeakReference<Context?>
    ) {
        // Returns without checking when the referenced context has already been collected.
        val context = contextWeakReference.get() ?: return
        checkIfUpdateNeeded(
            AppVersion(context),
            contextWeakReference.get(),
            ApplicationConfiguration.getInstance().applicationStateMachineRouter
        )
    }
}
