/*
 * Guard layout that fills itself with a vertical list of views built from a screen DTO's contents.
 * The four-argument constructor delegates to the three-argument one with style 0 and then builds
 * the list. A null DTO or null contents leaves an empty vertical LinearLayout as the only child.
 */
package com.lornedor.foundation.common.base

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.view.SBSOverlayGuardLayout

class FlyoutContentView : SBSOverlayGuardLayout {
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        screenDto: SBSScreenViewDTO?,
        viewModelFactory: ViewModelFactory
    ) : this(context, attrs, 0) {

        val mainLayout = LinearLayout(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mainLayout.layoutParams = params
        mainLayout.orientation = LinearLayout.VERTICAL

        if (screenDto != null) {
            screenDto.contents?.let { contents ->
                val views = viewModelFactory.createViews(contents)

                // Each view is preceded by a space, so n views give 2n children, with a space
                // before the first view as well.
                for (view in views) {
                    mainLayout.addView(context.createSpace())
                    mainLayout.addView(view)
                }
            }
        }
        this.addView(mainLayout)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
