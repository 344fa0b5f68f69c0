/*
 * Wraps a material LinearProgressIndicator inflated from a layout resource and passes indicator
 * color, progress and track color straight through to it. The construction step inflates the
 * layout into this ConstraintLayout, so the inner indicator can be found when any setter first
 * runs.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp

open class SBSLinearProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * The lazy lookup runs on first access only, and it finds the view because init has already
     * attached the inflated layout to this view.
     */
    private val linearProgressIndicator by lazy { findViewById<LinearProgressIndicator>(R.id.R) }
    private lateinit var component: SBSComponent
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.q, this, true)
            .also {
                component = SBSComponentImp(resources, context, true)
            }
    }

    fun setIndicatorColor(indicatorColor: Int) {
        linearProgressIndicator.setIndicatorColor(indicatorColor)
    }

    fun setProgress(progress: Int) {
        this.linearProgressIndicator.progress = progress
    }

    fun setTrackColor(color: Int) {
        this.linearProgressIndicator.trackColor = color
    }

}
