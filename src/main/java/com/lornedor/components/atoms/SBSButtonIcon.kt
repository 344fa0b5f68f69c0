package com.lornedor.components.atoms

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import androidx.appcompat.content.res.AppCompatResources
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.ButtonConfig
import com.lornedor.components.theme.Radius

/**
 * No defStyleAttr is passed, so only XML attributes and the theme defaults apply.
 */
class SBSButtonIcon(context: Context, attrs: AttributeSet?):
    androidx.appcompat.widget.AppCompatImageButton(context, attrs) {
    private val component: SBSComponent
    private var cornerRadius: Float
    private var style: String?
    private var customIcon: Boolean
    private var disabled: Boolean

    init {
        //region VARIABLES
        cornerRadius = 1.0f
        // Replaced by the attribute read below when the layout sets one; kept when it is absent.
        style = "primary"
        customIcon = false
        disabled = false
        //endregion

        //region TYPEDARRAYS
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle)

        try {
            style = array.getString(R.styleable.SBSComponentStyle_styleName) ?: style
            disabled = array.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
        }
        catch (e: Exception) {
            Log.e(SBSButtonIcon::class.java.simpleName, e.message ?: e.toString())
        } finally {
            // Recycled in finally so the array is returned even if a read throws.
            array.recycle()
        }
        //endregion

        //region COMPONENT
        component = SBSComponentImp(resources, context, !disabled)
        //endregion

        // Apply styles
        runOnNextLayout(this) {
            // Runs after the first layout, so no style is applied until then.
            val radius = Radius.parseRadius(ButtonConfig.cornerRadius, 1f)

            // get radius if set from app
            cornerRadius = Radius.resolveRadius(this, radius)

            // Set button style
            setStyle(style)
        }
    }

    //region METHODS

    /**
     * Applies the window background style
     */
    private fun applyWindowBackground() {
        // get the window background color from the active theme
        val windowBackground = TypedValue()
        // The colour is applied only when the attribute resolves.
        if (context.theme.resolveAttribute(android.R.attr.windowBackground, windowBackground, true)){
            setBackgroundColor(windowBackground.data)
        }
    }

    /**
     * Sets the [SBSButtonIcon] style to primary
     */
    private fun applyPrimary() {
        val disabledStyle = GradientDrawable()
        disabledStyle.setColor(component.activeTextColor)
        disabledStyle.cornerRadius = cornerRadius
        // The stroke width is 2 raw pixels, not dp.
        disabledStyle.setStroke(2, component.activeTextColor)

        imageTintList = ColorStateList.valueOf(component.surfaceColor)
        background = disabledStyle
    }

    /**
     * Sets the [SBSButtonIcon] style to secondary
     */
    private fun applySecondary() {
        imageTintList = ColorStateList.valueOf(component.activeTextColor)

        val secondaryStyle = GradientDrawable()
        val windowBackground = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.windowBackground, windowBackground, true)){
            secondaryStyle.setColor(windowBackground.data)
        }
        secondaryStyle.cornerRadius = cornerRadius
        secondaryStyle.setStroke(2, component.activeTextColor)

        background = secondaryStyle
    }

    /**
     * Sets the [SBSButtonIcon] style to tertiary
     */
    private fun applyTertiary() {
        val windowBackground = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.windowBackground, windowBackground, true)){
            setBackgroundColor(windowBackground.data)
        }
        imageTintList = ColorStateList.valueOf(component.activeTextColor)
    }
    //endregion

    //region PUBLIC METHODS

    /**
     * Sets the [SBSButtonIcon]'s enabled or disabled state
     */
    override fun setEnabled(enabled: Boolean) {
        // disabled is updated before setStyle so the restyle sees the new state.
        disabled = !enabled
        super.setEnabled(enabled)
        component.setEnabled(enabled)
        setStyle(style)
    }

    /**
     * Sets the [SBSButtonIcon]'s icon
     */
    fun setIcon(icon: String?) {
        // A null icon gives false. The prefix decides whether setStyle uses the window background
        // instead.
        customIcon = icon?.startsWith("custom") ?: false

        val resId = resources.getIdentifier(icon, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has that name, leaving the current image in
        // place.
        if (resId != 0) {
            setImageDrawable(AppCompatResources.getDrawable(context, resId))
        }
    }

    /**
     * Sets the [SBSButtonIcon]'s style based on the specified style string
     */
    fun setStyle(style: String?) {
        // Custom icons ignore the requested style and do not store it, so the previous style value
        // is kept.
        if (customIcon) {
            applyWindowBackground()
        }
        else {
            this.style = style

            when (style) {
                "primary" -> applyPrimary()
                "secondary" -> applySecondary()
                "tertiary" -> applyTertiary()
            }
        }
    }
    //endregion
}
