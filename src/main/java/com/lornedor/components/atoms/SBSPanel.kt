/*
 * Paints this ConstraintLayout with a GradientDrawable whose fill and 1 dp stroke follow a "dark"
 * or "light" style, with PanelConfig colors taking priority over resource defaults. The style name
 * and a light flag are read from XML attributes during construction. The corner radius is set only
 * after the first layout pass, from PanelConfig.cornerRadius with 4 as the fallback, and it is
 * written into the same drawable.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.dpToPx
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.PanelConfig
import com.lornedor.components.theme.Radius

open class SBSPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This one public drawable is changed by both setStyle and the post-layout radius callback, so
     * every change to it shows on this view.
     */
    val gd = GradientDrawable()

    private var cornerRadius: Int = 4
    private val darkFillColor = resources.getColor(R.color.f, context.theme)
    private val strokeColor = resources.getColor(R.color.b, context.theme)

    private var light = false
    private var style: String? = "dark"
    private var component: SBSComponent

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle, defStyleAttr, 0).apply {
            try {
                light = getBoolean(R.styleable.SBSComponentStyle_disabled, false)
                style = getString(R.styleable.SBSComponentStyle_styleName)
            } catch (e: Exception) {
                Log.e(this@SBSPanel.javaClass.simpleName, e.message ?: e.toString())
            } finally {
                recycle()
            }
        }

        // The component gets the opposite of the flag read from the disabled attribute, and its
        // onPrimaryColor is the fallback fill for the light style.
        component = SBSComponentImp(resources, context, !light)

        runOnNextLayout(this) {
            val radiusValue = Radius.parseRadius(PanelConfig.cornerRadius, cornerRadius)
            cornerRadius = Radius.resolveRadius(this, radiusValue).toInt()
            gd.cornerRadius = cornerRadius.dpToPx(context).toFloat()
        }

        // A missing styleName falls back to dark. Any other unknown name makes setStyle leave the
        // color and stroke unchanged, but it still assigns the drawable as the background.
        if (style == null) {
            style = "dark"
        }

        setStyle(style)
    }

    fun setStyle(style: String?) {
        if (style == "dark") {
            gd.setColor(PanelConfig.darkBackgroundColor ?: darkFillColor)
            gd.setStroke(1.dpToPx(context), PanelConfig.borderColor ?: strokeColor)
        } else if (style == "light") {
            gd.setColor(PanelConfig.lightBackgroundColor ?: component.onPrimaryColor)
            gd.setStroke(1.dpToPx(context), PanelConfig.borderColor ?: strokeColor)
        }
        background = gd
    }

    companion object
}
