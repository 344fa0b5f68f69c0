/*
 * Provides a bottom bar with a top button, an optional bottom button and an optional checkbox row,
 * set up from XML attributes or from setters. Init reads titles and style keys into buttonConfig.
 * styleName then picks a mode: SINGLE sets up the top button, TWO sets up both buttons, and
 * CHECKBOX sets up the top button and shows the checkbox row. buttonConfig and checkboxText are
 * read only when a mode is applied, so setButtonConfig and setCheckboxText take effect at the next
 * setStickyButtonStyle call. Checkbox changes go through onCheckboxChanged, which notifies the
 * listener, updates the box and, while isButtonStateBasedOnCheckBox is true, enables or disables
 * the top button.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.checkbox.MaterialCheckBox
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSTextView

class SBSStickyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), SBSAccessibleComponent {

    enum class ButtonOrder {
        TOP,
        BOTTOM
    }

    enum class StickyButtonStyle(val value: String) {
        SINGLE("single"),
        TWO("two"),
        CHECKBOX("checkbox");

        companion object {
            /**
             * Searches the entries in order; null or an unmatched string such as "three" returns
             * null.
             */
            fun fromValue(value: String?): StickyButtonStyle? {
                for (e in values()) {
                    if (e.value == value) return e
                }
                return null
            }
        }
    }


    private var styleName: String? = null
    private var checkboxText: String? = null

    /**
     * When true, the checked state of the checkbox decides whether the top button is clickable.
     */
    private var isButtonStateBasedOnCheckBox = false

    private var transparency: Boolean = false

    private val stickyButtonLayoutLazy =
        lazy { findViewById<ConstraintLayout>(R.id.C0) }
    private val checkBoxLayoutLazy =
        lazy { findViewById<ConstraintLayout>(R.id.F0) }
    private val checkboxMaterialLazy =
        lazy { findViewById<MaterialCheckBox>(R.id.E0) }
    private val checkboxSBSTextViewLazy = lazy { findViewById<SBSTextView>(R.id.G0) }
    private val buttonTopLazy = lazy { findViewById<SBSButton>(R.id.H0) }
    private val buttonBottomLazy = lazy { findViewById<SBSButton>(R.id.D0) }

    /**
     * For each button, first holds the title and second holds the style key; null means keep the
     * current text or fall back to the default style.
     */
    private val buttonConfigLazy = lazy {
        hashMapOf<ButtonOrder, Pair<String?, String?>>(
            ButtonOrder.TOP to Pair(null, null),
            ButtonOrder.BOTTOM to Pair(null, null)
        )
    }

    private val stickyButtonLayout: ConstraintLayout
        get() = stickyButtonLayoutLazy.value
    private val checkBoxLayout: ConstraintLayout
        get() = checkBoxLayoutLazy.value
    private val checkboxMaterial: MaterialCheckBox
        get() = checkboxMaterialLazy.value
    private val checkboxSBSTextView: SBSTextView
        get() = checkboxSBSTextViewLazy.value
    private val buttonTop: SBSButton
        get() = buttonTopLazy.value
    private val buttonBottom: SBSButton
        get() = buttonBottomLazy.value
    private val buttonConfig: HashMap<ButtonOrder, Pair<String?, String?>>
        get() = buttonConfigLazy.value

    private var onCheckedChangeListener: ((Boolean) -> Unit)? = null

    private lateinit var component: SBSComponent

    init {
        LayoutInflater.from(context).inflate(R.layout.A, this, true)
        // Reading happens inside try so that recycle runs even if a lookup throws.
        context.obtainStyledAttributes(attrs, R.styleable.SBSStickyButton, defStyle, 0).apply {
            try {
                styleName = getString(R.styleable.SBSStickyButton_styleName)
                val topTitle = getString(R.styleable.SBSStickyButton_topTitle)
                val topStyle = getString(R.styleable.SBSStickyButton_topStyle)
                val bottomTitle = getString(R.styleable.SBSStickyButton_bottomTitle)
                val bottomStyle = getString(R.styleable.SBSStickyButton_bottomStyle)
                checkboxText = getString(R.styleable.SBSStickyButton_checkboxText)
                transparency = getBoolean(R.styleable.SBSStickyButton_transparency, false)
                // No listener is installed yet, so this only sets the box.
                setChecked(getBoolean(R.styleable.SBSStickyButton_checked, false))

                buttonConfig[ButtonOrder.TOP] = Pair(topTitle, topStyle)
                buttonConfig[ButtonOrder.BOTTOM] = Pair(bottomTitle, bottomStyle)

            } finally {
                recycle()
            }
        }
        // Without a styleName attribute no button is set up here, and visibility stays as the
        // layout defines it. An unknown name falls back to SINGLE.
        styleName?.let {
            setStickyButtonStyle(StickyButtonStyle.fromValue(it) ?: StickyButtonStyle.SINGLE)
        }

        // Must exist before the checkbox tint and setTransparency below, since both read colors
        // from it.
        component = SBSComponentImp(resources, context, true)
        checkboxSBSTextView.setStyle(SBSTextView.SBSTextViewStyle.CALLOUT_REGULAR)
        setCheckboxClickConfig()
        checkboxMaterial.buttonTintList = ColorStateList.valueOf(component.activeTextColor)
        setTransparency(transparency)
    }


    private fun getButtonFor(button: ButtonOrder): SBSButton {
        return when (button) {
            ButtonOrder.TOP -> buttonTop
            ButtonOrder.BOTTOM -> buttonBottom
        }
    }

    private fun isCheckboxChecked(): Boolean {
        return checkboxMaterial.isChecked
    }

    /**
     * The listener receives the new value before the box is updated. The top button then reads the
     * state back from the box.
     */
    private fun onCheckboxChanged(isCheckBoxEnabled: Boolean) {
        onCheckedChangeListener?.invoke(isCheckBoxEnabled)
        setChecked(isCheckBoxEnabled)
        updateTopButtonState(checkboxMaterial.isChecked)
    }

    private fun showCheckbox() {
        configureTopButton()
        checkboxSBSTextView.text = checkboxText
        checkboxSBSTextView.contentDescription = checkboxText
        checkBoxLayout.visibility = View.VISIBLE
    }

    /**
     * By default a click anywhere in the container flips the box; for example, unchecked becomes
     * onCheckboxChanged(true). The other branch removes the container click and lets the box's own
     * checked-change callback drive the flow.
     */
    private fun setCheckboxClickConfig(isCheckboxContainerClickable: Boolean = true) {
        if (isCheckboxContainerClickable) {
            checkBoxLayout.setOnClickListener {
                onCheckboxChanged(!isCheckboxChecked())
            }
        } else {
            checkBoxLayout.setOnClickListener(null)
            checkboxMaterial.setOnCheckedChangeListener { _, isChecked ->
                onCheckboxChanged(isChecked)
            }
        }
    }

    /**
     * If the style key yields no ButtonStyle, the button uses PRIMARY. A null title leaves the
     * existing text.
     */
    private fun configureTopButton() {
        buttonTop.setButtonStyle(
            SBSButton.ButtonStyle.fromKey(buttonConfig[ButtonOrder.TOP]?.second)
                ?: SBSButton.ButtonStyle.PRIMARY
        )
        buttonConfig[ButtonOrder.TOP]?.first?.let { buttonTop.text = it }
        buttonTop.visibility = VISIBLE
    }

    /**
     * TWO also sets up the top button. A bottom key that yields no style gives SECONDARY.
     */
    private fun configureBottomButton() {
        configureTopButton()
        buttonBottom.setButtonStyle(
            SBSButton.ButtonStyle.fromKey(buttonConfig[ButtonOrder.BOTTOM]?.second)
                ?: SBSButton.ButtonStyle.SECONDARY
        )
        buttonConfig[ButtonOrder.BOTTOM]?.first?.let { buttonBottom.text = it }
        buttonBottom.visibility = VISIBLE
    }

    /**
     * Does nothing unless the checkbox-driven mode is on.
     */
    private fun updateTopButtonState(isCheckBoxEnabled: Boolean) {
        if (!isButtonStateBasedOnCheckBox)
            return

        setTopButtonEnabled(isCheckBoxEnabled)
    }

    private fun setChecked(value: Boolean) {
        checkboxMaterial.isChecked = value
    }

    /**
     * Only stores the pair; the buttons change when a mode is next applied.
     */
    fun setButtonConfig(buttonOrder: ButtonOrder, pair: Pair<String?, String?>) {
        buttonConfig[buttonOrder] = pair
    }

    /**
     * @param disableCheckBoxContainerClick whether to enable checkBox from checkbox
     * container click or from checkboxMaterial click
     * @param onClickListener checkbox text click listener
     */
    fun setCheckboxClickListener(
        disableCheckBoxContainerClick: Boolean,
        onClickListener: View.OnClickListener?
    ) {
        setCheckboxClickConfig(!disableCheckBoxContainerClick)
        checkboxSBSTextView.setOnClickListener(onClickListener)
    }

    fun setButtonAccessibilityIdentifier(buttonOrder: ButtonOrder, identifier: String?) {
        getButtonFor(buttonOrder).setAccessibilityIdentifier(identifier)
    }

    fun setButtonOnClickListener(buttonOrder: ButtonOrder, onClickListener: View.OnClickListener?) {
        getButtonFor(buttonOrder).setOnClickListener(onClickListener)
    }

    /**
     * The raw key goes straight to fromKey; its handling of null or unknown keys belongs to
     * SBSButton.
     */
    fun setButtonSize(buttonOrder: ButtonOrder, size: String?) {

        getButtonFor(buttonOrder).setButtonSize(SBSButton.ButtonSize.fromKey(size))
    }

    fun setButtonVisible(buttonOrder: ButtonOrder, isVisible: Boolean) {
        getButtonFor(buttonOrder).visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * Enabling always restores PRIMARY, whatever style buttonConfig held. Disabling clears
     * clickability and applies the disabled look.
     */
    fun setTopButtonEnabled(isEnable: Boolean) {
        if (isEnable) {
            buttonTop.isClickable = true
            buttonTop.setButtonStyle(SBSButton.ButtonStyle.PRIMARY)
        } else {
            buttonTop.isClickable = false
            buttonTop.applyDisabled()
        }
    }

    /**
     * Shows the row but, unlike showCheckbox, leaves the top button unchanged.
     */
    fun setCheckboxSpannableText(text: SpannableString) {
        checkboxSBSTextView.text = text
        checkboxSBSTextView.contentDescription = text
        checkBoxLayout.visibility = VISIBLE
    }

    /**
     * A null identifier keeps the previous description.
     */
    override fun setAccessibilityIdentifier(identifier: String?) {
        if (identifier != null) {
            stickyButtonLayout.contentDescription = identifier
        }
    }

    fun setCheckBoxContentDescription(contentDesVal: String) {
        checkboxMaterial.contentDescription = contentDesVal
    }

    fun setCheckboxText(text: String) {
        checkboxText = text
    }

    fun setOnCheckedChangeListener(onCheckedChangeListener: (Boolean) -> Unit) {
        this.onCheckedChangeListener = onCheckedChangeListener
    }

    fun setStickyButtonStyle(style: StickyButtonStyle) {
        when (style) {
            StickyButtonStyle.SINGLE -> configureTopButton()
            StickyButtonStyle.TWO -> configureBottomButton()
            StickyButtonStyle.CHECKBOX -> showCheckbox()
        }
    }

    /**
     * The checkbox is cleared before the top button is updated from its state. The checkbox ends
     * unchecked, which notifies a checkbox change listener if one is installed and it was checked.
     */
    fun setTopButtonStateBasedOnCheckBox(isButtonStateBasedOnCheckBox: Boolean) {
        this.isButtonStateBasedOnCheckBox = isButtonStateBasedOnCheckBox
        setChecked(false)
        // When the mode is turned off, updateTopButtonState returns at once, so the top button
        // keeps its current state. When it is turned on, the box was just cleared, so the top
        // button is disabled.
        updateTopButtonState(if (isButtonStateBasedOnCheckBox) checkboxMaterial.isChecked else true)
    }

    /**
     * Otherwise the background uses the component's onPrimaryColor.
     */
    fun setTransparency(transparent: Boolean) {
        if (transparent)
            stickyButtonLayout.setBackgroundColor(Color.TRANSPARENT)
        else
            stickyButtonLayout.setBackgroundColor(component.onPrimaryColor)
    }
}
