/*
 * A text field paired with a dropdown popup for picking one item from a list. Each edit of the
 * text filters the list by case-insensitive prefix into the adapter and opens the popup. Clicking
 * an entry sets selectedItem, which fills the text, shows the item's left icon and switches the
 * end icon from the dropdown chevron to a close icon. A state string ("STATE_ERROR", "STATE_FOCUS"
 * or anything else, meaning normal) picks the box stroke colors and whether the hint line is
 * shown. The views come from the layout inflated in initialize, so they must not be reached before
 * it runs.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.AutoCompleteConfig
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.TextFieldConfig

open class SBSAutoCompletePicker(
    context: Context, attrs: AttributeSet?,
) : LinearLayout(context, attrs), SBSAccessibleComponent {
    /**
     * Resolved by name at runtime, from the app's package.
     */
    private val startIconId = resources.getIdentifier("text_input_start_icon", "id", context.packageName)
    private lateinit var component: SBSComponent
    private var startIconView: CheckableImageButton? = null
    private var dropdownIconName: String? = ""
    private var labelText: String? = ""
    private var placeholderHint: String? = ""
    private val chevronDownIconName: String = "ic_chevron_down"
    private val closeIconName: String = "ic_close"
    private val defaultMode = 1
    private val dropdownPopup = ListPopupWindow(context, null, android.R.attr.listPopupWindowStyle)
    /**
     * Index 0 matches focused and index 1 unfocused; every list built from this gives both the
     * same color, so focus alone never changes the stroke color.
     */
    private val stateSpecs = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(-android.R.attr.state_focused),
    )
    private lateinit var normalColorStateList: ColorStateList
    private lateinit var errorColorStateList: ColorStateList
    private lateinit var focusColorStateList: ColorStateList
    private lateinit var disabledColorStateList: ColorStateList
    /**
     * Lazy lookups, so each child view is found on first use, which has to come after the inflate
     * in initialize.
     */
    private val hintViewLazy = lazy { findViewById<SBSTextView>(R.id.z) }
    private val labelViewLazy = lazy { findViewById<SBSTextView>(R.id.Y0) }
    private val layoutViewLazy = lazy { findViewById<TextInputLayout>(R.id.W0) }
    private val placeholderViewLazy = lazy { findViewById<TextInputEditText>(R.id.S0) }
    private val hintTextView: SBSTextView by hintViewLazy
    private val labelEditText: SBSTextView by labelViewLazy
    private val layoutEditText: TextInputLayout by layoutViewLazy
    val placeholderText: TextInputEditText by placeholderViewLazy
    private val defaultColor: Int = context.resources.getColor(R.color.e, context.theme)
    private val enabledHintColor: Int = AutoCompleteConfig.textColor ?: context.resources.getColor(R.color.e, context.theme)
    private val accentColor: Int = context.resources.getColor(R.color.e, context.theme)
    private val fallbackColor: Int = context.resources.getColor(R.color.b, context.theme)
    private var disabled = false
    /**
     * Only "STATE_ERROR" and "STATE_NONE" are ever stored here; focus styling is applied without
     * being recorded.
     */
    private var currentState = ""
    private lateinit var autoCompleteAdapter: AutoCompleteAdapter
    protected var requiredErrorText: String? = ""
    private var cornerRadius: Float = 8.0F
    private val strokeWidth: Int = 1
    private val focusedStrokeWidth: Int = 2

    /**
     * Setting a value writes its label into the text field, which fires the text watcher, so the
     * popup opens and the focus stroke shows for a moment; the steps after that reset both.
     */
    var selectedItem: AutoCompleteItem? = null
        set(value) {
            if (value != null) {
                placeholderText.setText(value.showLabel)
                (value.leftIcon)?.let { leftIcon ->
                    if (startIconView == null) {
                        // The start icon view is found and sized once, on the first item that has
                        // a left icon, and then reused.
                        startIconView = layoutEditText.findViewById<CheckableImageButton>(startIconId)
                        (startIconView?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            leftMargin = resources.getDimensionPixelOffset(R.dimen.m)
                            height = resources.getDimensionPixelOffset(R.dimen.d)
                            width = resources.getDimensionPixelOffset(R.dimen.e)
                        }
                    }
                    startIconView?.background = leftIcon
                }
                hintTextView.visibility = View.GONE
                // A selection clears any error state.
                currentState = "STATE_NONE"
                applyState(currentState)
            } else {
                placeholderText.setText("")
                startIconView?.background = null
            }
            // Stored before updateEndIcon, because that method reads selectedItem to pick the
            // icon.
            field = value
            updateEndIcon()
            // Runs last, to close the popup opened by the setText call above.
            dropdownPopup.dismiss()
        }
    private var dropdownList: List<AutoCompleteItem>? = null

    init {
        initialize(context, attrs)
    }

    /**
     * The order matters: the layout is inflated before any view is touched, and the color lists
     * are built before configureBoxStroke reads normalColorStateList.
     */
    private fun initialize(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.f, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle)
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.editTextColor, typedValue, true)
        try {
            // May be null, in which case updateEndIcon falls back to the chevron drawable.
            dropdownIconName = typedArray.getString(R.styleable.SBSComponentStyle_iconName)
            labelText = typedArray.getString(R.styleable.SBSComponentStyle_label) ?: ""
            placeholderHint = typedArray.getString(R.styleable.SBSComponentStyle_placeholder) ?: ""
            disabled = typedArray.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message ?: e.toString())
        } finally {
            typedArray.recycle()
        }
        // The component is built with the enabled flag read from the attributes, so its colors
        // match the starting state.
        component = SBSComponentImp(resources, context, !disabled)
        applyTypeface(component.fontFamily, context)
        updateColorStateLists()
        configureBoxStroke()
        setTextLabel(labelText)
        setTextPlaceholder(placeholderHint)
        updateEndIcon()
        attachListeners()
        setupAdapter()
        setEnabled(!disabled)
        textDirection = TEXT_DIRECTION_LOCALE
        // The corner radius comes from TextFieldConfig.cornerRadius, with 8 as the parse fallback.
        // It is resolved against the layout view in the deferred callback, stored in the
        // cornerRadius field and applied to all four corners.
        runOnNextLayout(this) {
            layoutEditText.apply {
                cornerRadius =
                    Radius.resolveRadius(this, Radius.parseRadius(TextFieldConfig.cornerRadius, 8.0F))
                setBoxCornerRadii(
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                )
            }
        }
    }

    private fun setupAdapter() {
        autoCompleteAdapter = AutoCompleteAdapter(component.activeTextColor)
        dropdownPopup.apply {
            setAdapter(autoCompleteAdapter)
            // Setting selectedItem already dismisses the popup, so the dismiss call that follows
            // repeats it.
            setOnItemClickListener { parent, view, position, id ->
                this@SBSAutoCompletePicker.selectedItem = parent?.getItemAtPosition(position) as AutoCompleteItem
                dismiss()
            }
        }
    }

    /**
     * Called again on every setEnabled, so the lists pick up the component's current colors. The
     * normal border uses TextFieldConfig.borderColor when it is set, and fallbackColor otherwise.
     */
    private fun updateColorStateLists() {
        val textColor = TextFieldConfig.borderColor ?: fallbackColor
        errorColorStateList = ColorStateList(stateSpecs, intArrayOf(component.errorColor, component.errorColor))
        focusColorStateList = ColorStateList(stateSpecs, intArrayOf(component.iconColor, component.iconColor))
        normalColorStateList = ColorStateList(stateSpecs, intArrayOf(textColor, textColor))
        disabledColorStateList = ColorStateList(stateSpecs, intArrayOf(component.textColor, component.textColor))
    }

    private fun updateEndIcon() {
        // -1 is the Material custom end-icon mode, which is needed for the drawable set below to
        // show.
        layoutEditText.endIconMode = -1
        layoutEditText.endIconDrawable = (if (selectedItem == null) {
            context.getDrawable(resources.getIdentifier(dropdownIconName ?: chevronDownIconName, "drawable", context.packageName))
        } else {
            context.getDrawable(resources.getIdentifier(closeIconName, "drawable", context.packageName))
        })
        // With nothing selected, the icon clears the typed text; otherwise it clears the
        // selection, and the setter swaps the icon back to the chevron.
        layoutEditText.setEndIconOnClickListener {
            if (selectedItem == null) placeholderText.setText("")
            else selectedItem = null
        }
    }

    private fun configureBoxStroke() {
        layoutEditText.apply {
            setBoxStrokeColorStateList(normalColorStateList)
            // Widths are plain pixel ints: 1 normally, 2 while focused.
            boxStrokeWidthFocused = focusedStrokeWidth
            boxStrokeWidth = strokeWidth
        }
    }

    /**
     * Keeps the disabled flag and the component in step, and tints the hint and end icon with the
     * enabled or disabled color.
     */
    private fun setColors(isEnabled: Boolean) {
        disabled = !isEnabled
        component.setEnabled(isEnabled)
        labelEditText.isEnabled = isEnabled
        layoutEditText.isEnabled = isEnabled
        if (isEnabled) {
            placeholderText.setHintTextColor(ColorStateList.valueOf(enabledHintColor))
            layoutEditText.setEndIconTintList(ColorStateList.valueOf(component.borderColor))
        } else {
            placeholderText.setHintTextColor(ColorStateList.valueOf(component.textColor))
            layoutEditText.setEndIconTintList(ColorStateList.valueOf(component.textColor))
        }
        layoutEditText.setBoxBackgroundColor(component.backgroundColor)
    }

    private fun applyTypeface(font: Int, context: Context) {
        placeholderText.typeface = ResourcesCompat.getFont(context, font)
    }

    /**
     * Any string other than the two named states gets the normal look. The error branch colors the
     * hint line but does not set its text; setError and showRequiredError supply that.
     */
    fun applyState(state: String) {
        if (state == "STATE_ERROR") {
            layoutEditText.setBoxStrokeColorStateList(errorColorStateList)
            hintTextView.visibility = View.VISIBLE
            hintTextView.setTextColor(component.errorColor)
        } else if (state == "STATE_FOCUS") {
            layoutEditText.setBoxStrokeColorStateList(focusColorStateList)
            hintTextView.visibility = View.GONE
        } else {
            layoutEditText.setBoxStrokeColorStateList(normalColorStateList)
            hintTextView.visibility = View.GONE
        }
    }

    /**
     * Open for subclasses. An override that skips super loses the popup anchor, the filtering and
     * the focus-loss handling.
     */
    open fun attachListeners() {
        dropdownPopup.apply {
            setAnchorView(layoutEditText)
        }
        placeholderText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every text change, including the programmatic setText calls in the
            // selectedItem setter.
            override fun afterTextChanged(text: Editable?) {
                applyState("STATE_FOCUS")
                if (!dropdownList.isNullOrEmpty()) {
                    autoCompleteAdapter.setOptions(
                        dropdownList?.filter {
                            // Prefix match that ignores case: "ber" keeps "Berlin" but not
                            // "Alberta", and empty text keeps every item.
                            it.filterLabel.startsWith(
                                text.toString(),
                                true,
                            )
                        }
                    )
                }
                // Shown even when the list is null or empty; in that case the adapter keeps its
                // previous options.
                dropdownPopup.show()
            }
        })
        placeholderText.setOnFocusChangeListener { _, focused ->
            if (!focused) {
                val wasError = currentState == "STATE_ERROR"
                // Assigning the value to itself reruns the setter. A selected label overwrites
                // whatever was typed, and with no selection the typed text is cleared.
                selectedItem = selectedItem
                // The setter resets the state to "STATE_NONE" when an item is selected, so an
                // error flag held before focus loss is restored here.
                if (wasError) currentState = "STATE_ERROR"
                dropdownPopup.dismiss()
                if (currentState == "STATE_ERROR") applyState(currentState)
                else applyState("STATE_NONE")
            }
        }
    }

    override fun setAccessibilityIdentifier(identifier: String?) {
        identifier?.let {
            // A null identifier leaves the existing description unchanged.
            placeholderText.contentDescription = it
        }
    }

    fun setDropdownList(dropdownList: List<AutoCompleteItem>?) {
        // Only stored; the adapter receives filtered options on the next text change.
        this.dropdownList = dropdownList
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateColorStateLists()
        // The enabled path leaves whatever stroke list is currently applied.
        if (!enabled) layoutEditText.setBoxStrokeColorStateList(disabledColorStateList)
        setColors(enabled)
    }

    fun setError(errorText: String) {
        // The error persists through focus loss and is cleared only when an item is selected.
        currentState = "STATE_ERROR"
        applyState(currentState)
        hintTextView.text = errorText
        hintTextView.visibility = View.VISIBLE
    }

    fun setTextLabel(text: String?) {
        this.labelText = text
        labelEditText.text = text
    }

    fun setTextPlaceholder(text: String?) {
        this.placeholderHint = text
        placeholderText.hint = placeholderHint
    }

    fun setTextRequiredError(text: String?) {
        // Kept until showRequiredError displays it.
        this.requiredErrorText = text
    }

    fun showRequiredError() {
        currentState = "STATE_ERROR"
        applyState(currentState)
        // If no text was set, the error border and hint line still show, carrying whatever text
        // the hint held before.
        requiredErrorText?.let { error ->
            hintTextView.text = error
            hintTextView.visibility = View.VISIBLE
        }
    }

    companion object
}
