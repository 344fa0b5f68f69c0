/*
 * Shows a radio button with up to three text rows and an optional image beside it. The constructor
 * inflates the layout and reads label, hint text, description, checked and disabled from XML. It
 * then creates an SBSComponentImp, fills the rows, paints the initial tint, hooks the
 * checked-change listener, and applies the enabled state and alignment. After construction every
 * check change, from a tap or from setChecked, goes through setState, which recolors the radio
 * with the component's activeTextColor. setEnabled updates the component before copying that same
 * color. Horizontal alignment rewires the constraints between the radio and the text container
 * each time it changes.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.radiobutton.MaterialRadioButton
import com.lornedor.components.R
import com.lornedor.components.SBSAlignment
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView

/**
 *  RadioButton component view based of the structure of the RadioButton component in the design system
 *
 * <ul style="margin-left: 30px;">
 *   <li>__radioButtonMaterial__: the radio itself.</li>
 *   <li>__container__: placed beside the radio according to the horizontal alignment.</li>
 *   <li>__row1__, __row2__, __row3__: implemented like [SBSTextView]s, shown once they get a text.</li>
 *   <li>__image__: an optional icon, shown by [setImage].</li>
 * </ul>
 *
 *
 *  @property radioButtonMaterial
 *  @property container
 *  @property textRow1
 *  @property textRow2
 *  @property textRow3
 *  @property horizontalAlignment
 */
class SBSRadioButton : ConstraintLayout {

    private val defaultColor = resources.getColor(R.color.e, context.theme)
    /**
     * Views are resolved on first use, which must come after the inflate call in the constructor.
     */
    private val radioButtonMaterialDelegate = lazy { findViewById<MaterialRadioButton>(R.id.c0) }
    val radioButtonMaterial by radioButtonMaterialDelegate
    private val constraintLayoutDelegate = lazy { findViewById<ConstraintLayout>(R.id.l) }
    val constraintLayout by constraintLayoutDelegate
    private val containerDelegate = lazy { findViewById<LinearLayout>(R.id.U) }
    val container by containerDelegate
    private val imageDelegate = lazy { findViewById<SBSImageView>(R.id.I) }
    private val image by imageDelegate
    private val row1Delegate =
        lazy { findViewById<SBSTextView>(R.id.i0) }
    private val row1 by row1Delegate
    private val row2Delegate =
        lazy { findViewById<SBSTextView>(R.id.j0) }
    private val row2 by row2Delegate

    private val row3Delegate = lazy { findViewById<SBSTextView>(R.id.k0) }
    private val row3 by row3Delegate
    /**
     * Raw XML texts; an absent attribute becomes an empty string, which leaves the matching row
     * hidden.
     */
    private var textRow1: String? = ""
    private var textRow2: String? = ""
    private var textRow3: String? = ""
    private var horizontalAlignment = SBSAlignment.LEFT
    /**
     * Mirrors the enabled state; only setEnabled changes it after construction, and SBSRadioGroup
     * reads it to ignore clicks.
     */
    var disabled: Boolean = false
        private set
    /**
     * Assigned in the constructor after the attributes are read; setState and setEnabled read its
     * color, so neither may run earlier.
     */
    private lateinit var component: SBSComponent

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.u, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle, defStyleAttr, 0)

        try {
            textRow1 = typedArray.getString(R.styleable.SBSComponentStyle_label) ?: ""
            textRow2 = typedArray.getString(R.styleable.SBSComponentStyle_hintText) ?: ""
            textRow3 = typedArray.getString(R.styleable.SBSComponentStyle_description) ?: ""
            // The listener is not attached yet, so this checks the radio without calling setState
            // while the component is still uninitialized.
            setChecked(typedArray.getBoolean(R.styleable.SBSComponentStyle_checked, false))
            disabled = typedArray.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
        } finally {
            typedArray.recycle()
        }
        val resources = resources
        component = SBSComponentImp(resources, context, !disabled)
        setTextForRow1(textRow1)
        setTextForRow2(textRow2)
        setTextForRow3(textRow3)
        // Paints the initial checked state explicitly, because the setChecked call above ran
        // without the listener.
        setState(isChecked)
        // Attached only once the component exists, since setState reads it.
        radioButtonMaterial.setOnCheckedChangeListener { button, isChecked ->
            onButtonChecked(button, isChecked)
        }

        // Goes through the overridden setEnabled, which pushes the state to the radio, the rows
        // and the component.
        isEnabled = !disabled
        applyAlignment()
    }

    private fun onButtonChecked(button: CompoundButton, isChecked: Boolean) {
        setState(isChecked)
    }

    private fun applyAlignment() {
        // Clones the current constraints and rewires only the horizontal links of the radio and
        // container, so the layout's other constraints survive.
        val constraint = ConstraintSet()

        with(constraint) {
            clone(constraintLayout)
            when (horizontalAlignment) {
                // The container runs from the parent start to the radio, and the radio from the
                // container to the parent end; these mutual links form a horizontal chain with the
                // radio on the right.
                SBSAlignment.RIGHT -> {
                    connect(container.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(container.id, ConstraintSet.END, radioButtonMaterial.id, ConstraintSet.START)
                    connect(radioButtonMaterial.id, ConstraintSet.START, container.id, ConstraintSet.END)
                    connect(radioButtonMaterial.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                // The mirror image: the radio sits at the parent start and the container runs
                // toward the parent end.
                SBSAlignment.LEFT -> {
                    connect(radioButtonMaterial.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(radioButtonMaterial.id, ConstraintSet.END, container.id, ConstraintSet.START)
                    connect(container.id, ConstraintSet.START, radioButtonMaterial.id, ConstraintSet.END)
                    connect(container.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                else -> {}
            }

            // Any other alignment writes the cloned constraints back unchanged.
            applyTo(constraintLayout)
        }
    }

    /**
     * Read straight from the material radio, so it also reflects changes made on that view
     * directly.
     */
    val isChecked: Boolean
        get() = radioButtonMaterial.isChecked

    /**
     * The image is made visible even when imageDrawable is null; a null tintColor keeps the
     * current tint.
     */
    fun setImage(imageDrawable: Drawable?, tintColor: Int?) {
        image.let {
            it.setImageDrawable(imageDrawable)
            if (tintColor != null) {
                it.setTintColor(tintColor)
            }
            it.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Each null argument leaves that property of row 1 unchanged; alignment is a label resolved
     * through SBSTextViewAlignment.fromLabel.
     */
    fun configureRow1(alignment: String?, style: String?, code: Int?) {
        row1.apply {
            if (alignment != null) {
                setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(alignment))
            }
            if (style != null) {
                setStyle(style)
            }
            if (code != null) {
                setSBSTextColor(code)
            }
        }
    }

    /**
     * Same rules as configureRow1, applied to row 2.
     */
    fun configureRow2(alignment: String?, style: String?, code: Int?) {
        row2.apply {
            if (alignment != null) {
                setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(alignment))
            }
            if (style != null) {
                setStyle(style)
            }
            if (code != null) {
                setSBSTextColor(code)
            }
        }
    }

    /**
     * Same rules as configureRow1, applied to row 3.
     */
    fun configureRow3(alignment: String?, style: String?, code: Int?) {
        row3.apply {
            if (alignment != null) {
                setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(alignment))
            }
            if (style != null) {
                setStyle(style)
            }
            if (code != null) {
                setSBSTextColor(code)
            }
        }
    }

    private fun setState(isChecked: Boolean) {
        with(radioButtonMaterial) {
            // Material theme colors are used only while unchecked; the tint list is set afterwards
            // so it replaces whatever tint that call installed.
            setUseMaterialThemeColors(!isChecked)
            buttonTintList = ColorStateList.valueOf(component.activeTextColor)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Kept in sync here so the group's click handler sees the current state.
        disabled = !enabled
        radioButtonMaterial.isEnabled = enabled
        row1.setEnabled(enabled)
        row2.setEnabled(enabled)
        row3.setEnabled(enabled)
        component.setEnabled(enabled)
        // Set after component.setEnabled so activeTextColor reflects the new state.
        radioButtonMaterial.buttonTintList =
            ColorStateList.valueOf(component.activeTextColor)
    }

    /**
     * Sets the checked attribute of the RadioButton
     *
     * @param isChecked Boolean
     */
    fun setChecked(isChecked: Boolean) {
        // After construction this fires the checked-change listener, which reruns setState to
        // recolor the radio.
        this.radioButtonMaterial.isChecked = isChecked
    }

    fun setHorizontalAlignment(alignment: SBSAlignment?) {
        // Null falls back to LEFT, and the constraints are rebuilt immediately.
        horizontalAlignment = alignment ?: SBSAlignment.LEFT
        applyAlignment()
    }

    /**
     * Sets the text in the RadioButton in row1 item
     *
     * @param text The text value you want to set
     */
    fun setTextForRow1(text: String?) {
        // Null or empty text leaves the row as it was, neither hiding it nor clearing earlier
        // text; any other text also becomes the row's content description.
        text?.let {
            if (it.isNotEmpty()) {
                row1.apply {
                    visibility = View.VISIBLE
                    setText(it)
                    contentDescription = it
                }
            }
        }
    }

    /**
     * Sets the text in the RadioButton in row2 item
     *
     * @param text The text value you want to set
     */
    fun setTextForRow2(text: String?) {
        // Same rules as setTextForRow1, applied to row 2.
        text?.let {
            if (it.isNotEmpty()) {
                row2.apply {
                    visibility = View.VISIBLE
                    setText(it)
                    contentDescription = it
                }
            }
        }
    }

    /**
     * Sets the text in the RadioButton in row3 item
     *
     * @param text The text value you want to set
     */
    fun setTextForRow3(text: String?) {
        // Same rules as setTextForRow1, applied to row 3.
        text?.let {
            if (it.isNotEmpty()) {
                row3.apply {
                    visibility = View.VISIBLE
                    setText(it)
                    contentDescription = it
                }
            }
        }
    }

}
