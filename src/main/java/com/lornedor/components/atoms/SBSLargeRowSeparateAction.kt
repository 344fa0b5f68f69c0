/*
 * A card-wrapped button row whose look comes from the shared SBSComponent theme, with ButtonConfig
 * and TypographyConfig values overriding resource defaults. Construction inflates the layout,
 * reads the disabled, text and smallSize attributes, and builds the component with the enabled
 * state. It then sets the button's text, enabled state, transparent tint, font and state colors,
 * and finally its height. The corner radius is computed on the button's next layout and applied to
 * both card and button. setEnabled keeps the flag, button, component and colors in step, while
 * click listeners, clickability and accessibility identifiers are passed to the inner button.
 */
package com.lornedor.components.atoms

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.withStyledAttributes

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSButton.ButtonSize
import com.lornedor.components.dpToPx
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.ButtonConfig
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.TypographyConfig

class SBSLargeRowSeparateAction @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SBSAccessibleComponent {
    private val component: SBSComponent
    private val radiusScale = 1f
    private var button: MaterialButton
    private var disabled = false
    private var smallSize = false
    private var buttonText: String? = null
    private val card: MaterialCardView

    init {
        LayoutInflater.from(context).inflate(R.layout.h, this, true)

        context.withStyledAttributes(
            attrs,
            R.styleable.SBSComponentStyle,
            defStyleAttr,
            0
        ) {
            disabled = getBoolean(R.styleable.SBSComponentStyle_disabled, false)
            buttonText = getString(R.styleable.SBSComponentStyle_text)
            smallSize = getBoolean(R.styleable.SBSComponentStyle_smallSize, false)
        }

        component = SBSComponentImp(resources, context, !disabled)

        // These lookups only find the views because the layout was inflated into this view at the
        // start of init.
        button = findViewById(R.id.I0)
        button.letterSpacing = 0.0f
        card = findViewById(R.id.g)

        initializeButton()
        setButtonSize(if (smallSize) ButtonSize.SMALL else ButtonSize.DEFAULT)
    }

    /**
     * The radius is parsed from ButtonConfig.cornerRadius with scale 1 and resolved against the
     * button. It is then treated as dp and converted to px, and the same px value goes to both the
     * card and the button so their corners match.
     */
    private fun updateRadius() {
        val radius = Radius.resolveRadius(
            button, Radius.parseRadius(
                ButtonConfig.cornerRadius, radiusScale
            )
        ).toInt().dpToPx(context)
        this.card.radius = radius.toFloat()
        this.button.cornerRadius = radius
    }

    private fun initializeButton() {
        button.text = buttonText
        button.isEnabled = !disabled
        button.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)

        // The radius is deferred to the button's next layout rather than computed during init.
        button.runOnNextLayout {
            updateRadius()
        }

        applyTextSize()
        updateStateColors()
    }

    /**
     * Only the disabled path touches the stroke: it clears it, and the enabled path leaves
     * whatever stroke is already set.
     */
    private fun updateStateColors() {
        if (disabled) applyDisabledColors()
        else applyEnabledColors()
    }

    private fun applyTextSize() {
        // Typography size wins when set, otherwise the dimension resource in px is used. Either
        // value is divided by density, so a 48px dimension at density 3 sets a text size of 16.
        val textSizePx = TypographyConfig.typography?.let { typography ->
            typography.size
        } ?: button.context.resources.getDimension(R.dimen.u)
        button.textSize = textSizePx / component.density
        button.typeface = ResourcesCompat.getFont(
            button.context, component.boldFontFamily
        )
    }

    private fun applyEnabledColors() {
        button.setTextColor(
            component.activeTextColor
        )
        button.setRippleColor(
            ColorStateList.valueOf(
                ButtonConfig.secondaryPressedColor ?: button.resources.getColor(R.color.b, button.context.theme)
            )
        )
    }

    /**
     * Text color uses ButtonConfig.disabledTextColor before the color resource.
     */
    fun applyDisabledColors() {
        button.setTextColor(
            ButtonConfig.disabledTextColor ?: button.resources.getColor(R.color.d, button.context.theme)
        )
        applyStroke(null, null)
    }

    fun applyStroke(strokeWidth: Int?, strokeColor: Int?) {
        // A null width removes the stroke. The color is taken from the argument first, then
        // ButtonConfig.strokeColor, then the resource.
        strokeWidth?.let {
            button.strokeColor = ColorStateList.valueOf(
                strokeColor ?: ButtonConfig.strokeColor ?: resources.getColor(
                    R.color.p, this.context.theme
                )
            )
            // The width is taken in dp and converted to px here.
            button.strokeWidth = it.dpToPx(context)
        } ?: run {
            button.strokeColor = null
            button.strokeWidth = 0
        }
    }

    fun setText(text: String) {
        button.text = text
    }

    override fun setClickable(clickable: Boolean) {
        button.isClickable = clickable
        super.setClickable(clickable)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        button.setOnClickListener(l)
    }

    /**
     * The disabled flag must change before updateStateColors runs, because that method picks the
     * color set from it.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        disabled = !enabled
        button.isEnabled = enabled
        component.setEnabled(enabled)
        updateStateColors()
    }

    /**
     * SMALL maps to one height dimension and every other size to the other; the px value is
     * truncated to an int.
     */
    fun setButtonSize(size: ButtonSize) {
        val height = resources.getDimension(
            if (size == ButtonSize.SMALL) R.dimen.b else R.dimen.a
        ).toInt()

        button.layoutParams = button.layoutParams.apply {
            this.height = height
        }
    }

    /**
     * The identifier becomes the inner button's content description, not this container's.
     */
    override fun setAccessibilityIdentifier(identifier: String?) {
        button.contentDescription = identifier
    }

    fun setContainerBackground(color: Int){
        card.setBackgroundColor(color)
    }
}
