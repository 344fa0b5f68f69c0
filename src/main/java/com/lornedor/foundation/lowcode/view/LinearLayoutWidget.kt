/*
 * A LinearLayout that can add a child stretched to full width, with the same horizontal margin on
 * both sides.
 */
package com.lornedor.foundation.lowcode.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.lornedor.foundation.R

open class LinearLayoutWidget(ctx: Context) : LinearLayout(ctx) {
    /**
     * Add a view to the linear layout, optionally with a horizontal margin on both sides.
     */
    fun addViewWithMargin(childView: View, applyHorizontalMargin: Boolean) {
        if (applyHorizontalMargin) {
            val layoutParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Left and right margins both come from R.dimen.j. Top and bottom margins are copied
            // only when the child already has MarginLayoutParams; otherwise they become 0. Any
            // width, weight or gravity the child had is replaced.
            layoutParam.setMargins(
                childView.resources.getDimension(R.dimen.j).toInt(),
                (childView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
                childView.resources.getDimension(R.dimen.j).toInt(),
                (childView.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
            )
            childView.layoutParams = layoutParam
        }
        // When the flag is false, the child keeps whatever layout params it already had. Calling
        // super means a subclass override of addView(View) is not used by this call.
        super.addView(childView)
    }
}
