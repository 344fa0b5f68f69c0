/*
 * Provides a NavController lookup that returns null instead of throwing, a recursive child-view
 * search and an Intent flag read that defaults to false.
 */
package com.lornedor.onboarding.utils

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.lornedor.foundation.common.utils.SBSLogger

internal fun View.findNavControllerSafely(): NavController? {
    // runCatching turns any exception from findNavController into a debug log followed by null.
    return runCatching {
        findNavController()
    }.onFailure { error ->
        SBSLogger.debug(
            tag = "NavSafe", message =
            "NavController not found for view=${id}: ${error.message}"
        )
    }.getOrNull()
}

internal fun ViewGroup.findChildView(predicate: (View) -> Boolean): View? {
    for (index in 0 until childCount) {
        val child = getChildAt(index)
        if (predicate(child)) return child
        // The search is depth-first and pre-order: each child is tested before its descendants,
        // the first match ends the search, and the receiver itself is never tested.
        if (child is ViewGroup) child.findChildView(predicate)?.let { return it }
    }
    return null
}

internal fun Intent.isAdditionalProfile(): Boolean {
    return getBooleanExtra("is_additional_profile", false)
}
