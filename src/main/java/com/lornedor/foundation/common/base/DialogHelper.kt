/*
 * Builds and shows an alert dialog, then, once it is showing, moves the dialog's content into an
 * SBSOverlayGuardLayout that takes its place under the window's content view. showDialog creates
 * the guard layout and the dialog, registers a show listener and calls show. The listener runs
 * moveContentToOverlay, which moves the content and then applies the button locator to the
 * positive and negative buttons.
 */
package com.lornedor.foundation.common.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornedor.foundation.R
import com.lornedor.foundation.uicomponents.view.extensions.applyButtonLocator
import com.lornedor.foundation.view.SBSOverlayGuardLayout

object DialogHelper {

    private fun moveContentToOverlay(dialog: AlertDialog, overlayGuardLayout: SBSOverlayGuardLayout, view: DialogInterface?) {
        // This runs from the show listener, after the dialog's views exist. If the window or
        // content view is missing, nothing is moved, but the button locators are still applied.
        val contentView = dialog.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)

        contentView?.apply {
            overlayGuardLayout.removeAllViews()

            // The child at index 0 is always detached before it is added, because a view can have
            // only one parent. This keeps the children in their original order.
            while (childCount > 0) {
                val child = getChildAt(0)

                removeViewAt(0)
                overlayGuardLayout.addView(child)
            }

            // The guard layout becomes the content view's only child and wraps all of the dialog's
            // original content.
            addView(overlayGuardLayout)
        }

        dialog.applyButtonLocator(DialogInterface.BUTTON_POSITIVE)
        dialog.applyButtonLocator(DialogInterface.BUTTON_NEGATIVE)
    }

    fun showDialog(context: Context,
                           title: String?,
                           description: String,
                           positiveButtonText: String,
                           negativeButtonText: String?,
                           positiveButtonListener: DialogInterface.OnClickListener,
                           negativeButtonClickListener: DialogInterface.OnClickListener?): Dialog {
        val overlayGuardLayout = SBSOverlayGuardLayout(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val alertDialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogTheme).apply {
            title?.let { setTitle(it) }
            setMessage(description)
            // The negative button is added only when its text is non-null, and its listener may be
            // null.
            negativeButtonText?.let { title -> setNegativeButton(title, negativeButtonClickListener) }
            setPositiveButton(positiveButtonText, positiveButtonListener)
        }

        val alertDialog = alertDialogBuilder.create()

        alertDialog.setOnShowListener {
            moveContentToOverlay(alertDialog, overlayGuardLayout, it)
        }
        alertDialog.show()

        return alertDialog
    }
}
