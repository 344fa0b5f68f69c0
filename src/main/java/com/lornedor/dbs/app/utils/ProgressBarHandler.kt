/*
 * Shows a full-screen dimmed overlay with a centred indeterminate spinner over an activity's
 * content view. The overlay is built, hidden and attached once in the constructor, and
 * setLoadingVisible only toggles it. When the context is not an Activity, nothing is built and
 * every call does nothing.
 */
package com.lornedor.dbs.app.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lornedor.components.SBSComponentImp

class ProgressBarHandler(context: Context) {

    private var overlay: FrameLayout? = null
    private val rootContainer: ViewGroup? =
        (context as? Activity)?.findViewById(android.R.id.content)

    init {
        rootContainer?.let { root ->
            overlay = FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(Color.parseColor("#80000000")) // Semi-transparent black
                // While visible, the clickable and focusable overlay takes all touches, so views
                // underneath cannot be used.
                isClickable = true
                isFocusable = true
                visibility = View.GONE

                val progressBar = ProgressBar(context).apply {
                    isIndeterminate = true
                    val sbsComponentImp = SBSComponentImp(resources, context, true)
                    val color = sbsComponentImp.activeTextColor
                    indeterminateTintList = ColorStateList.valueOf(color)
                }

                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
                addView(progressBar, params)
            }

            // Each new handler adds another overlay to the same root.
            root.addView(overlay)
        }
    }

    fun setLoadingVisible(show: Boolean) {
        overlay?.let {
            it.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                // bringToFront draws the overlay after its siblings, and the highest elevation
                // keeps it above elevated views added later.
                it.bringToFront()
                it.elevation = Float.MAX_VALUE
                it.rootView?.invalidate()
            }
        }
    }
}
