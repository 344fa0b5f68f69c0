/*
 * A bordered, tappable row that wraps a Material checkbox with a label and an optional hint, built
 * from a layout and configured from XML attributes. The constructor picks three colors from
 * CheckBoxConfig or theme resources, inflates the layout, reads the label, hint and checked
 * attributes, then styles the texts and wires the listeners. A tap anywhere on the row flips the
 * inner checkbox. Once the constructor has wired the listeners, each change to the checked state
 * reaches the status listener with the new value. setCheckBoxStyle reshapes the shared
 * GradientDrawable's corners so boxes can be stacked in a group.
 */
package com.lornedor.components.molecules

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.checkbox.MaterialCheckBox
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.theme.CheckBoxConfig

class SBSCheckbox: ConstraintLayout, SBSAccessibleComponent {

    /**
     * The child views are looked up lazily because they only exist after the inflate call in the
     * constructor, so none of these may be read before that call.
     */
    private val checkboxMaterialLazy = lazy { findViewById<MaterialCheckBox>(R.id.checkbox_material) }
    private val checkboxMaterial by checkboxMaterialLazy

    private val textViewLazy = lazy { findViewById<SBSTextView>(R.id.checkbox_label) }
    private val textView by textViewLazy

    private val textViewHintLazy = lazy { findViewById<SBSTextView>(R.id.checkbox_hint) }
    private val textViewHint by textViewHintLazy

    private val checkBoxLayoutLazy = lazy { findViewById<ConstraintLayout>(R.id.checkbox_layout) }
    private val checkBoxLayout by checkBoxLayoutLazy

    private var hintText: String? = null
    /**
     * The constructor overwrites this with the attribute value, which is null when the label
     * attribute is absent.
     */
    private var label: String? = ""
    private val hintTextColor: Int
    private val labelColor: Int
    private val strokeColor: Int
    private val background = GradientDrawable()

    private var statusListener: ((Boolean) -> Unit)? = null
    fun getOnCheckboxStatusChangedListener(): ((Boolean) -> Unit)? = statusListener
    fun setOnCheckboxStatusChangedListener(listener: ((Boolean) -> Unit)?) {
        statusListener = listener
    }

    private lateinit var component: SBSComponent

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Each color takes the CheckBoxConfig value when it is non-null and otherwise falls back
        // to the themed resource.
        hintTextColor = CheckBoxConfig.checkedColor ?: resources.getColor(R.color.sbs_hint_text, context.theme)
        labelColor = CheckBoxConfig.uncheckedColor ?: resources.getColor(R.color.sbs_text_primary, context.theme)
        strokeColor = CheckBoxConfig.checkmarkColor ?: resources.getColor(R.color.sbs_border, context.theme)
        // Attaching the layout here must come before setChecked below, which already touches the
        // lazy checkbox view.
        LayoutInflater.from(context).inflate(R.layout.sbs_checkbox, this, true)
        context.obtainStyledAttributes(attrs, R.styleable.SBSComponentAttrs, defStyle, 0).apply {
            try {
                label = getString(R.styleable.SBSComponentAttrs_label)
                hintText = getString(R.styleable.SBSComponentAttrs_hintText)
                // The initial state is applied before the change listener is set, so it never
                // notifies statusListener.
                setChecked(getBoolean(R.styleable.SBSComponentAttrs_checked, false))
            } finally {
                recycle()
            }
        }

        component = SBSComponentImp(resources, context, true)

        textView.setStyle(SBSTextView.SBSTextViewStyle.HEADLINE_REGULAR)
        textView.setSBSTextColor(labelColor)
        textViewHint.setSBSTextColor(hintTextColor)
        // The hint is set before the label because setTextLabel switches the label to CALLOUT_BOLD
        // when a hint exists, which overrides the HEADLINE_REGULAR style set just above.
        setTextHint(hintText)
        setTextLabel(label)

        checkBoxLayout.setOnClickListener {
            onLayoutClick(it)
        }
        checkboxMaterial.setOnCheckedChangeListener{compoundButton, toggleStatus ->
            onCheckedChange(compoundButton,toggleStatus)
        }

        checkboxMaterial.buttonTintList = ColorStateList.valueOf(component.activeTextColor)

        // A 1dp border in strokeColor is drawn on the shared drawable; setCheckBoxStyle then gives
        // it SINGLE, fully rounded corners.
        background.setStroke(1.dpToPx(context),strokeColor)
        checkBoxLayout.background = background
        setCheckBoxStyle()

    }

    private fun onLayoutClick(view: View?){
        // The toggle goes through setChecked, so the checkbox's change listener fires and
        // statusListener is told of the new value.
        setChecked(!isChecked())
    }
    private fun onCheckedChange(compoundButton: CompoundButton, toggleStatus: Boolean){
        statusListener?.invoke(isChecked())
    }

    fun isChecked(): Boolean {
        return checkboxMaterial.isChecked
    }

    fun getHintText(): String? {
        return hintText

    }

    fun getLabel(): String? {
        return label
    }

    /**
     * setHintText and setLabel only store the value; the visible texts change only through
     * setTextHint and setTextLabel.
     */
    fun setHintText(newHintText: String?){
        hintText = newHintText
    }
    fun setLabel(newLabel: String?){
        label = newLabel
    }

    override fun setAccessibilityIdentifier(identifier: String?) {
        // A null identifier leaves the current content description as it is.
        identifier?.let { checkboxMaterial.contentDescription = identifier }
    }

    // Rounds the corners of the box according to its position in a group
    @SuppressLint("ResourceAsColor")
    fun setCheckBoxStyle(style: CheckBoxStyle = CheckBoxStyle.SINGLE) {
        // Converts 8dp to pixels; for example, at a density of 3 the radius is 24px.
        val r: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f,
            resources.displayMetrics
        )
        // GradientDrawable reads the radii as x/y pairs for the top-left, top-right, bottom-right
        // and bottom-left corners, so TOP rounds only the upper two corners and BOTTOM only the
        // lower two.
        val fs: FloatArray = when (style) {
            CheckBoxStyle.TOP -> {
                floatArrayOf(r,r,r,r,0f,0f,0f,0f)
            }
            CheckBoxStyle.MIDDLE -> {
                floatArrayOf(0f,0f,0f,0f,0f,0f,0f,0f)
            }
            CheckBoxStyle.BOTTOM -> {
                floatArrayOf(0f,0f,0f,0f,r,r,r,r)
            }
            else -> {
                floatArrayOf(r,r,r,r,r,r,r,r)
            }
        }
        background.cornerRadii= fs
        checkBoxLayout.background=background
    }

    fun setChecked(value: Boolean){
        checkboxMaterial.isChecked = value
    }

    fun setTextHint(text: String?){
        // A null text is ignored, so the hint keeps its earlier text and visibility and cannot be
        // hidden through this method.
        text?.let{
            hintText = text
            textViewHint.visibility = View.VISIBLE
            textViewHint.text = hintText
        }
    }

    fun setTextLabel(text: String?){
        label = text
        textView.text = this.label
        // The label turns bold only when a hint is stored; otherwise it keeps its current style.
        hintText?.let{
            textView.setStyle(SBSTextView.SBSTextViewStyle.CALLOUT_BOLD)
        }
    }

    enum class CheckBoxStyle(val styleValue: String) {
        TOP("top"),
        MIDDLE("middle"),
        BOTTOM("bottom"),
        SINGLE("single");

        companion object {
            /**
             * Returns null for a null value or one that matches no styleValue.
             */
            fun fromValue(value: String?): CheckBoxStyle? {
                return values().find { it.styleValue == value }
            }
        }
    }
}
