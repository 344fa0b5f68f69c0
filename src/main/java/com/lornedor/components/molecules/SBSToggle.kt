/*
 * A toggle row: it inflates a layout holding a Material switch with a label and a hint text view,
 * and keeps the switch's track tint in step with its checked state. The constructor inflates the
 * layout and creates the color component. It then applies the XML hint, label and checked
 * attributes in that order, sets the text colors and attaches an internal listener. A checked
 * change from setChecked or from the internal listener goes through setState, which picks the
 * track color. The label's style depends on whether a hint was stored before it.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.atoms.SBSTextView.SBSTextViewStyle
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.components.theme.ToggleConfig

class SBSToggle : ConstraintLayout, SBSAccessibleComponent {

    private var labelText: String? = null
    private var hintText: String? = null
    /**
     * These views are looked up lazily, so nothing may touch them before initializeLayout has
     * inflated the layout into this view.
     */
    val switchMaterial: SwitchMaterial by lazy { findViewById(R.id.O0) }
    private val textView: SBSTextView by lazy { findViewById(R.id.c1) }
    private val textViewHint: SBSTextView by lazy { findViewById(R.id.b1) }

    /**
     * Each color uses the shared theme configuration value when it is non-null and otherwise the
     * color resource. They are resolved once, when the view is built.
     */
    private val labelColor = ThemeConfig.iconColor ?: resources.getColor(R.color.a, context.theme)
    private val uncheckedTrackColor = ToggleConfig.trackColor ?: resources.getColor(R.color.c, context.theme)
    private val hintColor = ToggleConfig.thumbColor ?: resources.getColor(R.color.e, context.theme)
    val borderColor = ToggleConfig.activeColor ?: resources.getColor(R.color.b, context.theme)
    private lateinit var component: SBSComponent

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initializeLayout(context)

        // Needed before the attributes are applied: setChecked reads colors from it
        component = SBSComponentImp(resources, context, true)

        context.obtainStyledAttributes(attrs, R.styleable.SBSToggle, defStyleAttr, 0).apply {
            try {
                // The hint is read before the label because the label setter checks hintText to
                // choose its style.
                hint = getString(R.styleable.SBSToggle_hintText)
                label = getString(R.styleable.SBSToggle_label)
                // The XML default is unchecked. Going through setChecked also applies the matching
                // track tint.
                setChecked(getBoolean(R.styleable.SBSToggle_checked, false))
            } finally {
                recycle()
            }
        }

        setLabelColor(labelColor)
        setHintColor(hintColor)

        // Routes taps to setState so the track tint follows the new state.
        switchMaterial.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            onCheckedChange(buttonView, isChecked)
        }
    }

    private fun initializeLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.E, this, true)
    }

    private fun onCheckedChange(checkbox: CompoundButton, isChecked: Boolean) {
        setState(isChecked)
    }

    /**
     * A null identifier leaves any existing content description unchanged.
     */
    override fun setAccessibilityIdentifier(accessibilityIdentifier: String?) {
        accessibilityIdentifier?.let { switchMaterial.contentDescription = it }
    }

    fun isChecked() = switchMaterial.isChecked

    /**
     * Only disables the switch; nothing here enables it again. A later setChecked or tap replaces
     * this track tint through setState.
     */
    fun disable() {
        switchMaterial.isEnabled = false
        switchMaterial.trackTintList = ColorStateList.valueOf(component.textColor)
        setLabelColor(component.textColor)
    }

    fun setChecked(checked: Boolean) {
        switchMaterial.isChecked = checked
        // Reads the state back from the switch rather than using the argument.
        setState(isChecked())
    }

    var hint: String?
        get() = hintText
        set(text) {
            // A null hint only clears the stored value. The hint view keeps its previous text and
            // visibility.
            if (text != null) {
                textViewHint.text = text
                textViewHint.visibility = View.VISIBLE
                setHintStyle(SBSTextViewStyle.SUBHEAD_REGULAR)
            }

            hintText = text
        }

    var label: String?
        get() = labelText
        set(text) {
            // Example: with a hint already stored, setting "Wi-Fi" first applies HEADLINE_REGULAR
            // and then CALLOUT_BOLD. If the label is null and a hint is stored, CALLOUT_BOLD is
            // still applied.
            if (text != null) {
                textView.text = text
                setLabelStyle(SBSTextViewStyle.HEADLINE_REGULAR)
            }

            if (hintText != null) {
                setLabelStyle(SBSTextViewStyle.CALLOUT_BOLD)
            }

            labelText = text
        }

    /**
     * This replaces the internal listener, so taps no longer reach setState, and the track tint
     * changes only through setChecked.
     */
    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        switchMaterial.setOnCheckedChangeListener(listener)
    }

    fun setLabelAccessibilityIdentifier(accessibilityIdentifier: String?) {
        accessibilityIdentifier?.let { textView.contentDescription = it }
    }

    fun setHintAccessibilityIdentifier(accessibilityIdentifier: String?) {
        accessibilityIdentifier?.let { textViewHint.contentDescription = it }
    }

    fun setLabelStyle(style: SBSTextViewStyle) {
        textView.setStyle(style)
    }

    fun setHintStyle(style: SBSTextViewStyle) {
        textViewHint.setStyle(style)
    }

    fun setLabelColor(color: Int) {
        textView.setSBSTextColor(color)
    }

    fun setHintColor(color: Int) {
        textViewHint.setSBSTextColor(color)
    }

    private fun setState(isChecked: Boolean) {
        // When checked, the Material theme colors are turned off and the component's hintColor
        // tints the track. When unchecked, the theme colors are turned back on and
        // uncheckedTrackColor is used.
        switchMaterial.setUseMaterialThemeColors(!isChecked)

        if (isChecked) {
            switchMaterial.trackTintList = ColorStateList.valueOf(component.hintColor)
        } else {
            switchMaterial.trackTintList = ColorStateList.valueOf(uncheckedTrackColor)
        }
    }
}
