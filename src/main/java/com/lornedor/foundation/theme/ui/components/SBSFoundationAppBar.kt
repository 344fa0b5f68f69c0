/*
 * Provides an app bar component that reports taps as ONCLICK events through the inherited event
 * listener, with a tag naming the control that was tapped. It holds no value and ignores setValue
 * and setError. setProgress sets the share of space that view V gets through its LinearLayout
 * weight, and setTitle shows the title text while switching which of the binding's two images is
 * visible.
 */
package com.lornedor.foundation.theme.ui.components

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.databinding.AppbarBinding

/**
 * Component displaying an app bar view.
 */
open class SBSFoundationAppBar: SBSFoundationUIComponent(), View.OnClickListener {

    private var binding: AppbarBinding? = AppbarBinding.bind(this)

    override fun onClick(v: View?) {
        // A tap on K sends the menu tag and a tap on J sends the back tag; a tap on any other
        // view, or a null view, sends nothing.
        if (v != null && v.id == R.id.K) {
            getEventListener().onEvent(EventType.ONCLICK, "activity_menu_button", null)
            return
        }
        if (v != null && v.id == R.id.J) {
            getEventListener().onEvent(EventType.ONCLICK, "activity_back_button", null)
        }
    }

    override fun getLayoutId(): Int = R.layout.flowcode_app_bar

    override fun setValue(value: Any?) {
        /*do nothing*/
    }

    override fun getValue() : Any? { return null }

    override fun setError(error: String?) {
        /*do nothing*/
    }

    /**
     * Assign progress
     */
    @SuppressLint("CutPasteId")
    fun setProgress(progress: Float) {
        // The weight only takes effect once the layout params are assigned back to the view. It is
        // a share of free space relative to the weights of sibling views, so the meaning of
        // progress depends on them.
        val params = findViewById<View>(R.id.V).layoutParams as LinearLayout.LayoutParams
        params.weight = progress
        findViewById<View>(R.id.V).layoutParams = params
    }

    /**
     * Set title for appBar
     */
    open fun setTitle(title: String) {
        // This method is open so subclasses can change how the title and the two images are shown.
        findViewById<TextView>(R.id.J0).apply {
            text = title
            visibility = VISIBLE
        }
        binding?.imageFirst?.visibility = VISIBLE
        binding?.imageSecond?.visibility = GONE
    }

    companion object Factory
}
