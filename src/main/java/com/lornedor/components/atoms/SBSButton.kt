package com.lornedor.components.atoms

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.dpToPx
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.ButtonConfig
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.TypographyConfig

class SBSButton:
    ConstraintLayout,
    SBSAccessibleComponent {

    enum class ButtonSize(val key: String) {
        DEFAULT("default"),
        SMALL("small");
        companion object {
            /**
             * Matches the key exactly, case-sensitively. A null or unknown key returns null.
             */
            fun fromKey(value: String?) =
                values().firstOrNull {
                    it.key == value
                }
        }
    }

    enum class ButtonStyle(val key: String) {
        PRIMARY("primary"),
        SECONDARY("secondary"),
        TERTIARY("tertiary"),
        DANGER_PRIMARY("dangerPrimary"),
        DANGER_SECONDARY("dangerSecondary");
        companion object {
            /**
             * Unlike ButtonSize, this match ignores case, so "DANGERPRIMARY" finds DANGER_PRIMARY.
             * A null or unknown key returns null and the constructor falls back to PRIMARY.
             */
            fun fromKey(value: String?) =
                values().firstOrNull {
                    it.key.equals(value, true)
                }
        }
    }

    // Variables
    //region VARIABLES
    /**
     * The text for the [SBSButton]; setting it also shows it on the button.
     */
    var text: String? = ""
        set(value) {
            field = value
            // The constructor reads the attribute before the button view is bound.
            if (::buttonView.isInitialized) buttonView.text = value
        }
    /**
     * The constructor overwrites this with the attribute value, falling back to the primary key
     * when the attribute is absent.
     */
    private var styleKey: String? = ButtonStyle.PRIMARY.key
    private val cornerScale = 1.0f
    private var action: String? = ""
    private var disabled = false
    private var smallSize = false
    private lateinit var component: SBSComponent
    // Views
    @VisibleForTesting
    lateinit var buttonView: MaterialButton
    private lateinit var container: MaterialCardView
    //endregion

    // Constructors
    //region CONSTRUCTORS
    @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr) {
        // Inflating with attachToRoot true adds the children to this view, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.h, this, true)

        // Passing defStyleAttr lets a theme-supplied default style provide values not set in XML.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle, defStyleAttr, 0)

        try {
            disabled = array.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
            text = array.getString(R.styleable.SBSComponentStyle_text)
            styleKey = array.getString(R.styleable.SBSComponentStyle_styleName) ?: ButtonStyle.PRIMARY.key
            smallSize = array.getBoolean(R.styleable.SBSComponentStyle_smallSize, false)
        }
        catch (e: Exception) {
            // On failure, fields not yet read keep their initial values.
            Log.e(SBSButton::class.java.simpleName, e.message ?: e.toString())
        } finally {
            // Recycling in finally returns the array even when a read throws.
            array.recycle()
        }

        // The component is built after the attributes are read because it takes the enabled state
        // derived from them.
        component = SBSComponentImp(resources, context, !disabled)

        buttonView = findViewById(R.id.I0)
        container = findViewById(R.id.g)

        //region Button Configuration
        // Set button corners to specified radius
        runOnNextLayout(buttonView) {
            // parse configured radius
            val radius = Radius.parseRadius(ButtonConfig.cornerRadius, cornerScale)

            // convert to px for MaterialCardView
            val resolvedButtonRadiusPx = dpToPx(
                Radius.resolveRadius(buttonView, radius).toInt(),
                context
            ).toFloat()

            // apply radius
            container.radius = resolvedButtonRadiusPx
            // MaterialButton takes an Int radius, so the value truncates, e.g. 10.7 px becomes 10.
            buttonView.cornerRadius = resolvedButtonRadiusPx.toInt()
        }

        // Set Text
        buttonView.text = text
        // Set before styling so the enabled state is in place when the state lists resolve.
        buttonView.isEnabled = !disabled

        applyTextStyle()

        // Apply style
        styleKey?.let { styleKey ->
            val buttonStyle = ButtonStyle.fromKey(styleKey)
            // Set button style
            setButtonStyle(buttonStyle ?: ButtonStyle.PRIMARY)
        }

        // Set button size
        setButtonSize(if (smallSize) ButtonSize.SMALL else ButtonSize.DEFAULT)
        //endregion
    }
    //endregion

    // Methods
    //region METHODS

    //region STYLERS
    /**
     * Apply text style from theme typography
     */
    private fun applyTextStyle() {
        // density
        val density = this@SBSButton.component.density

        // size
        buttonView.textSize = (TypographyConfig.typography?.size ?: resources.getDimension(R.dimen.u)) / density

        // font
        val font = component.boldFontFamily
        applyFont(font, context)
    }

    /**
     * Style setter for danger primary buttons
     */
    private fun applyDangerPrimary() {
        // ColorStateList uses the first state set that matches. The empty set matches every state,
        // so it must stay last or pressed colours never show.
        val backgroundStyler = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed), // pressed
                intArrayOf()                               // default
            ),
            intArrayOf(
                component.accentColor,
                component.borderColor
            )
        )
        val textStyler = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed), // pressed
                intArrayOf()                               // default
            ),
            intArrayOf(
                component.borderColor,
                component.onPrimaryColor
            )
        )
        // Pressed swaps the colours: accent background with border-coloured text, otherwise border
        // background with onPrimary text.
        buttonView.backgroundTintList = backgroundStyler
        buttonView.setTextColor(textStyler)
    }

    /**
     * Style setter for danger secondary buttons
     */
    private fun applyDangerSecondary() {
        buttonView.setTextColor(ColorStateList.valueOf(component.borderColor))
        buttonView.setStrokeColor(ColorStateList.valueOf(component.borderColor))

        val styler = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed), // pressed
                intArrayOf()                               // default
            ),
            intArrayOf(
                component.accentColor,
                component.borderColor
            )
        )
        // The final stroke is accent when pressed and border otherwise.
        buttonView.setStrokeColor(styler)
        buttonView.strokeWidth = dpToPx(1, context)
        // A transparent background leaves only the stroke and text visible.
        buttonView.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
    }

    /**
     * Style setter for primary buttons
     */
    private fun applyPrimary() {
        // Pressed is listed before enabled because a pressed button is also enabled.
        val disabledStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )
        // Colours pair with the state sets by index: the first for pressed, the second for
        // enabled.
        val colours = intArrayOf(
            ButtonConfig.pressedBackgroundColor ?: resources.getColor(R.color.p, context.theme),
            ButtonConfig.backgroundColor ?: component.activeTextColor
        )
        val backgroundTint = ColorStateList(disabledStates, colours)
        buttonView.setTextColor(ButtonConfig.textColor ?: component.surfaceColor)
        buttonView.backgroundTintList = backgroundTint
    }

    /**
     * Style setter for secondary buttons
     */
    private fun applySecondary() {
        // states
        val disabledStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )
        // Index order matches disabledStates: the pressed colour first, then the enabled colour.
        val backgroundColours = intArrayOf(
            ButtonConfig.secondaryPressedColor ?: resources.getColor(R.color.b, context.theme), // R.color.b
            ButtonConfig.secondaryBackgroundColor ?: component.onPrimaryColor
        )
        val backgroundTint = ColorStateList(disabledStates, backgroundColours)

        // set text color
        buttonView.setTextColor(ButtonConfig.secondaryTextColor ?: component.activeTextColor)

        // stroke colour
        val strokeStates = arrayOf(
            intArrayOf(android.R.attr.state_enabled)
        )
        // A single enabled-only entry, so the stroke colour applies only while enabled.
        val strokeColor = intArrayOf(
            ButtonConfig.strokeColor ?: resources.getColor(R.color.p, context.theme) // R.color.p
        )
        buttonView.setStrokeColor(ColorStateList(strokeStates, strokeColor))

        // stroke width
        buttonView.strokeWidth = dpToPx(1, context)

        buttonView.backgroundTintList = backgroundTint
    }

    /**
     * Style setter for disabled buttons
     */
    fun applyDisabled() {
        // Plain colours rather than state lists, because this style is applied only when the
        // button is disabled.
        buttonView.setTextColor(ButtonConfig.disabledTextColor ?: resources.getColor(R.color.d, context.theme)) // R.color.d
        buttonView.backgroundTintList = ColorStateList.valueOf(ButtonConfig.disabledBackgroundColor ?: resources.getColor(R.color.b, context.theme)) // R.color.b
    }

    /**
     * Style setter for tertiary buttons
     */
    fun applyTertiary() {
        // background color on different state
        val disabledStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )
        val backgroundColours = intArrayOf(
            ButtonConfig.secondaryPressedColor ?: resources.getColor(R.color.b, context.theme),
            Color.TRANSPARENT
        )
        val backgroundTint = ColorStateList(disabledStates, backgroundColours)

        // set text color
        buttonView.setTextColor(ButtonConfig.secondaryTextColor ?: component.activeTextColor)

        // stroke colour
        val strokeStates = arrayOf(
            intArrayOf(android.R.attr.state_enabled)
        )
        val strokeColor = intArrayOf(
            ButtonConfig.strokeColor ?: resources.getColor(R.color.p, context.theme) // R.color.p
        )
        buttonView.setStrokeColor(ColorStateList(strokeStates, strokeColor))

        // stroke width
        buttonView.strokeWidth = dpToPx(1, context)

        buttonView.backgroundTintList = backgroundTint
    }

    /**
     * ResourcesCompat.getFont throws Resources.NotFoundException for an id that is not a font
     * resource.
     */
    fun applyFont(fontId: Int, context: Context) {
        val typeface = ResourcesCompat.getFont(context, fontId)
        buttonView.typeface = typeface
    }
    //endregion

    /**
     * Remove padding from button
     */
    fun removePadding() {
        buttonView.setPadding(0, 0, 0, 0)
    }

    /**
     * Set the assigned action to the [SBSButton]
     */
    fun setAction(action: String?) {
        // Only stored here and read back through getAction. Click handling never uses it.
        this.action = action
    }

    /**
     * Get the assigned action
     */
    fun getAction(): String? = action

    /**
     * Sets the accessibility identifier for the [SBSButton]
     */
    override fun setAccessibilityIdentifier(identifier: String?) {
        // A null identifier leaves the existing content description unchanged.
        identifier?.let {
            this@SBSButton.buttonView.contentDescription = it
        }
    }

    /**
     * Sets the [SBSButton]'s size
     *
     * This method sets the button's height based on the size defined by size enum
     */
    fun setButtonSize(size: ButtonSize?) {
        when(size) {
            // Edits the existing layout params in place. A null size falls through to the default
            // height.
            ButtonSize.SMALL -> buttonView.layoutParams.height = resources.getDimension(R.dimen.b).toInt()
            else -> buttonView.layoutParams.height = resources.getDimension(R.dimen.a).toInt()
        }
        buttonView.requestLayout()
    }

    /**
     * Sets the [SBSButton]'s style
     *
     * The button style is one of the following styles:
     * * PRIMARY - background and text opposite theme colour
     * * SECONDARY - border and text theme colour only
     * * TERTIARY - text only
     * * DANGER_PRIMARY - background and text opposite theme colour in red colour
     * * DANGER_SECONDARY - border and text red colour only
     *
     */
    fun setButtonStyle(buttonStyle: ButtonStyle) {
        styleKey = buttonStyle.key
        // disabled button style
        if (disabled) {
            // While disabled, the requested style is stored but not applied.
            applyDisabled()
            return
        }

        // Covers every enum value.
        when(buttonStyle) {
            ButtonStyle.PRIMARY -> applyPrimary()
            ButtonStyle.SECONDARY -> applySecondary()
            ButtonStyle.TERTIARY -> applyTertiary()
            ButtonStyle.DANGER_PRIMARY -> applyDangerPrimary()
            ButtonStyle.DANGER_SECONDARY -> applyDangerSecondary()
        }
    }

    /**
     * Sets the tag for the [SBSButton]
     */
    fun setButtonTag(actionTag: String) {
        buttonView.tag = actionTag
    }

    /**
     * Sets the text gravity for the [SBSButton]'s text
     */
    fun setButtonTextGravity(alignment: Int) {
        buttonView.gravity = alignment
    }

    /**
     * Defines whether the [SBSButton] is clickable or not
     */
    override fun setClickable(clickable: Boolean) {
        // The inner button receives the touches, so clickability is set on it as well as on this
        // layout.
        buttonView.isClickable = clickable
        super.setClickable(clickable)
    }

    /**
     * Sets the container background color for the [SBSButton]
     */
    fun setContainerBackground(color: Int) {
        // Colours the card container only. The button's own tint is unaffected.
        container.setBackgroundColor(color)
    }

    /**
     * Defines whether the [SBSButton] is enabled or not
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Keeps disabled in step so later setButtonStyle calls take the disabled path.
        disabled = !enabled
        buttonView.isEnabled = enabled

        component.setEnabled(enabled)
        if (!enabled) {
            applyDisabled()
        }
        else {
            // Compared case-sensitively against the enum keys. A null key or any other value
            // leaves the current colours unchanged.
            when(styleKey) {
                ButtonStyle.PRIMARY.key -> {
                    applyPrimary()
                }
                ButtonStyle.SECONDARY.key -> {
                    applySecondary()
                }
                ButtonStyle.TERTIARY.key -> {
                    applyTertiary()
                }
                ButtonStyle.DANGER_PRIMARY.key -> {
                    applyDangerPrimary()
                }
                ButtonStyle.DANGER_SECONDARY.key -> {
                    applyDangerSecondary()
                }
            }
        }
    }

    /**
     * Sets the onClick listener of the [SBSButton]
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // Registered on both views so taps on the inner button and on the surrounding layout reach
        // the same listener.
        buttonView.setOnClickListener(l)
    }

    //endregion
}
