/*
 * Inflates a layout holding a material CircularProgressIndicator and tints that indicator with the
 * component's active text color when the view is built.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp

open class SBSProgressIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val progressIndicator by lazy { findViewById<CircularProgressIndicator>(R.id.k) }
    private lateinit var component: SBSComponent

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.t, this, true)
            .also {
                component = SBSComponentImp(resources, context, true)

                // The lazy lookup resolves here for the first time, and it works only because the
                // inflate call above has already added the layout to this view.
                progressIndicator.setIndicatorColor(component.activeTextColor)
            }
    }
}
