/*
 * Builds and shows AppCompat alert dialogs in the AlertDialogTheme style, and reads a few device
 * facts from a Context. createDialog takes a DialogProperties and routes button clicks to its
 * actions through two private helpers. It can also tint the buttons from ThemeConfig.
 * createDialogFromStrings turns button string resources into text and hands off to createDialog
 * with theming off. createDialogWithActions and createCustomDialog build their own dialogs from
 * resource ids, the latter with an optional custom view. Each builder calls show() before
 * applyButtonLocator, because AlertDialog buttons exist only once the dialog is shown.
 */
package com.lornedor.foundation.uicomponents.view.extensions

import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils

/**
 * Prefixes the installed package's versionName with "Ver.: ". A null versionName is printed by the
 * template as "null".
 */
internal val Context.appVersion: String
    get() = "Ver.: ${packageManager.getPackageInfo(packageName, 0).versionName}"

internal fun Context.isKeyguardLocked(): Boolean {
    // The safe cast yields null if the service is not a KeyguardManager, and the elvis then
    // returns false.
    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
    // Reads isDeviceLocked, which reports a locked secure lock screen, rather than
    // KeyguardManager.isKeyguardLocked.
    return keyguardManager?.isDeviceLocked ?: false
}

internal fun AlertDialog.applyButtonLocator(buttonType: Int) {
    // Uses the button's label as its content description. Nothing happens when getButton returns
    // null, for example for a negative button that was never added.
    getButton(buttonType)?.let { button ->
        UniqueLocatorUtils.setContentDescription(button, button.text.toString())
    }
}

internal fun Context.createDialog(
    dialogProperties: DialogProperties,
): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme).apply {
        // A null title leaves the dialog without a title row.
        dialogProperties.title?.let(::setTitle)
        setMessage(dialogProperties.message)

        setCancelable(dialogProperties.cancelable)

        // The builder passes the button id, which the helpers receive but do not use.
        setPositiveButton(dialogProperties.positiveButton) { dialog, id ->
            onPositiveClickProps(dialogProperties, dialog, id)
        }

        // The negative button is added only when its text is non-null, so a dialog can have one
        // button.
        dialogProperties.negativeButton?.let {
            setNegativeButton(it) { dialog, id ->
                onNegativeClickProps(dialogProperties, dialog, id)
            }
        }
    }

    // Must run after show(), since getButton only returns real buttons on a shown dialog.
    return builder.show().apply {
        applyButtonLocator(DialogInterface.BUTTON_POSITIVE)
        applyButtonLocator(DialogInterface.BUTTON_NEGATIVE)
        // Only DialogProperties built with applyLowCodeTheme true get the colours. The positive
        // button takes primaryColor and the negative one takes successColor. A null colour leaves
        // that button's style colour in place.
        if (dialogProperties.applyLowCodeTheme) {
            ThemeConfig.primaryColor?.let {
                getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it)
            }

            ThemeConfig.successColor?.let {
                getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(it)
            }
        }
    }
}

private fun onPositiveClickProps(
    dialogProperties: DialogProperties,
    dialog: DialogInterface,
    id: Int,
) {
    dialogProperties.positiveAction(dialog)
}
private fun onNegativeClickProps(
    dialogProperties: DialogProperties,
    dialog: DialogInterface,
    id: Int,
) {
    // With a null negativeAction the click only closes the dialog.
    dialogProperties.negativeAction?.invoke(dialog)
}

// Creation from resource ids for title, message and buttons
internal fun Context.createDialogWithActions(
    title: Int? = null,
    message: Int,
    cancelable: Boolean = false,
    positiveButton: Int,
    positiveAction: (DialogInterface) -> Unit,
    negativeButton: Int? = null,
    negativeAction: ((DialogInterface) -> Unit)? = null,
): AlertDialog {
    // Resource ids go straight to the builder, and no ThemeConfig colours are applied here.
    val alertBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme).apply {
        title?.let(::setTitle)
        setMessage(message)

        setCancelable(cancelable)

        setPositiveButton(positiveButton) { dialog, _ ->
            positiveAction(dialog)
        }

        // The button can exist even with a null negativeAction, and then it just closes the
        // dialog.
        negativeButton?.let { neg ->
            setNegativeButton(neg) { dialog, _ ->
                negativeAction?.invoke(dialog)
            }
        }
    }

    return alertBuilder.show().apply {
        applyButtonLocator(DialogInterface.BUTTON_POSITIVE)
        applyButtonLocator(DialogInterface.BUTTON_NEGATIVE)
    }
}

// Creation from string title and message
internal fun Context.createDialogFromStrings(
    title: String? = null,
    message: String,
    cancelable: Boolean = false,
    positiveButton: Int,
    positiveAction: (DialogInterface) -> Unit,
    negativeButton: Int? = null,
    negativeAction: ((DialogInterface) -> Unit)? = null,
): AlertDialog {
    // The ids are resolved to text here because DialogProperties carries strings, not resource
    // ids.
    val positiveText = getString(positiveButton)
    // The negative text stays null when no id is given, which makes createDialog omit that button.
    val negativeText = negativeButton?.let(::getString)

    return createDialog(
        DialogProperties(
            title,
            message,
            cancelable,
            positiveText,
            positiveAction,
            negativeText,
            negativeAction,
            false,
        ),
    )
}

internal fun Context.createCustomDialog(
    title: Int,
    cancelable: Boolean,
    positiveButton: Int,
    positiveAction: (DialogInterface) -> Unit,
    negativeButton: Int?,
    negativeAction: ((DialogInterface) -> Unit)?,
    customView: View?,
): AlertDialog {
    // Unlike the other builders, this one never sets a message, so the body comes only from
    // customView.
    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme).apply {
        // A title is always required here.
        setTitle(title)

        setCancelable(cancelable)

        // A null customView leaves a dialog with just a title and buttons.
        customView?.let { setView(it) }

        setPositiveButton(positiveButton) { dialog, _ ->
            positiveAction(dialog)
        }

        negativeButton?.let {
            setNegativeButton(it) { dialog, _ ->
                negativeAction?.invoke(dialog)
            }
        }
    }

    return builder.show().apply {
        applyButtonLocator(DialogInterface.BUTTON_POSITIVE)
        applyButtonLocator(DialogInterface.BUTTON_NEGATIVE)
    }
}
