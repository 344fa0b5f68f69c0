/*
 * Holds the text, flags and click actions that createDialog turns into a shown dialog. A null
 * title or a null negative text leaves that part out.
 */
package com.lornedor.foundation.uicomponents.view.extensions

import android.content.DialogInterface

data class DialogProperties(
    var title: String? = null,
    val message: String,
    var cancelable: Boolean = false,
    val positiveButton: String,
    val positiveAction: (DialogInterface) -> Unit,
    var negativeButton: String? = null,
    var negativeAction: ((DialogInterface) -> Unit)? = null,
    val applyLowCodeTheme: Boolean,
)
