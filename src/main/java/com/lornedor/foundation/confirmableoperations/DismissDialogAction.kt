/*
 * Reusable function object that dismisses whatever dialog it is invoked with.
 */
package com.lornedor.foundation.confirmableoperations

import android.content.DialogInterface

internal object DismissDialogAction: (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
