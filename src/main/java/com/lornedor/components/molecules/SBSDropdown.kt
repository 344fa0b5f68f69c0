/*
 * Builds a dropdown form field: the view inflates its own layout, reads styled attributes, then
 * styles an outlined text input whose field opens a list popup when clicked. Choosing an entry
 * writes that text into the field, stores its index and returns the field to the normal state. The
 * enabled flag, the hint text and the three color state lists are shared between setup, enabling
 * and the error or normal states. setDropdownList must be called before the field is clicked or a
 * position is set, because the option list is only assigned there.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.TextFieldConfig

open class SBSDropdown(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), SBSAccessibleComponent {
    
    private val defaultIconName = "ic_chevron_down"

    protected var hintText: String? = ""
    protected var requiredErrorText: String? = ""
    private var disabled = false
    private var endIconName: String? = ""
    private var optionPrefix: String? = ""
    private var optionSuffix: String? = ""
    private var labelText: String? = ""
    private var placeholder: String? = ""
    /**
     * Null means nothing has been chosen yet; only setSelectedItemPosition changes it.
     */
    private var selectedItemPosition: Int? = null

    private lateinit var component: SBSComponent
    private val boxStrokeWidth = 1

    private val normalColor: Int = resources.getColor(R.color.e, context.theme)
    private val hintColor: Int = resources.getColor(R.color.e, context.theme)
    private lateinit var errorColorStateList: ColorStateList
    private lateinit var normalColorStateList: ColorStateList
    private lateinit var disabledColorStateList: ColorStateList

    /**
     * One popup is kept for the life of the view and reused on every open; its anchor is set in
     * setupListeners and its adapter on each click.
     */
    private val optionsPopup = ListPopupWindow(context, null, android.R.attr.listPopupWindowStyle)
    private lateinit var optionList: ArrayList<String>

    /**
     * Two states, focused and not focused; every list built from it uses one color for both, so
     * the stroke does not change with focus.
     */
    private val stateList = arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf(-android.R.attr.state_focused))

    /**
     * The lookup is deferred until first use, which readAttributes reaches only after inflating
     * the layout, so the cached view is the inflated child.
     */
    private val labelEditTextLazy = lazy { findViewById<SBSTextView>(R.id.X0) }
    private val labelEditText by labelEditTextLazy

    /**
     * Both this and layoutTextInput look up R.id.V0, so they refer to the same TextInputLayout.
     */
    private val layoutEditTextLazy = lazy { findViewById<TextInputLayout>(R.id.V0) }
    private val layoutEditText by layoutEditTextLazy

    private val placeholderTextLazy = lazy { findViewById<TextInputEditText>(R.id.R0) }
    val placeholderText by placeholderTextLazy

    private val hintEditTextLazy = lazy { findViewById<SBSTextView>(R.id.U0) }
    private val hintEditText by hintEditTextLazy

    private val layoutTextInputLazy = lazy { findViewById<TextInputLayout>(R.id.V0) }
    private val layoutTextInput by layoutTextInputLazy

    // Fallback stroke color when the text field theme defines none
    private val defaultBorderColor: Int = resources.getColor(R.color.b, context.theme)

    init {
        readAttributes(context, attrs)
    }

    /**
     * Order matters here: the layout is inflated before any lazy view is read, and the attributes
     * are read before the component is built from the disabled flag.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        // Inflate our default layout file
        LayoutInflater.from(context).inflate(R.layout.l, this, true)

        // Extract the attributes that have been set
        val array = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle)
        val typedValue = TypedValue()

        // Get the editText color defined in the theme
        context.theme.resolveAttribute(android.R.attr.editTextColor, typedValue, true)

        try {
            endIconName = array.getString(R.styleable.SBSComponentStyle_iconName)
            optionPrefix = array.getString(R.styleable.SBSComponentStyle_iconLeft)
            optionSuffix = array.getString(R.styleable.SBSComponentStyle_iconRight)
            // Label and placeholder fall back to an empty string, but the icon name, prefix and
            // suffix stay null when unset; a null icon name later falls back to defaultIconName.
            labelText = array.getString(R.styleable.SBSComponentStyle_label) ?: ""
            placeholder = array.getString(R.styleable.SBSComponentStyle_placeholder) ?: ""
            disabled = array.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
        } catch (e: Exception) {
            // A failed read is only logged, so the fields keep their values; the finally block
            // recycles the array in every case.
            Log.e(this::class.java.simpleName, e.message ?: e.toString())
        } finally {
            array.recycle()
        }

        component = SBSComponentImp(resources, context, !disabled)
        applyPlaceholderFont(component.fontFamily, context)
        // Must run before applyBoxStroke, which reads normalColorStateList, a lateinit field first
        // assigned here.
        applyColorStateLists()
        applyBoxStroke()
        setTextLabel(labelText)
        setTextPlaceholder(placeholder)
        // hintText is still its initial empty string here, so this hides the hint view until a
        // hint is set.
        setTextHint(hintText)
        applyEndIcon()
        setupListeners()
        // Reapplies the color lists and, when disabled, swaps in the disabled stroke over the one
        // set by applyBoxStroke.
        setEnabled(disabled.not())
        textDirection = TEXT_DIRECTION_LOCALE

        // Apply the configured corner radius once the view is laid out
        runOnNextLayout {
            layoutEditText.let {
                // The configured radius is parsed with 0f as the fallback, converted to pixels
                // against the layout and applied to all four corners after the next layout pass.
                val radius = Radius.toPixels(it, Radius.parseRadius(DropdownConfig.cornerRadius, 0f))
                it.setBoxCornerRadii(radius, radius, radius, radius)
            }
        }
    }

    /**
     * Called both at setup and on every setEnabled, so the lists are rebuilt from whatever colors
     * the component reports at that moment.
     */
    private fun applyColorStateLists() {
        val focusedColor = TextFieldConfig.borderColor ?: defaultBorderColor
        errorColorStateList = ColorStateList(stateList, intArrayOf(component.borderColor, component.borderColor))
        normalColorStateList = ColorStateList(stateList, intArrayOf(focusedColor, focusedColor))
        disabledColorStateList = ColorStateList(stateList, intArrayOf(component.textColor, component.textColor))
    }

    private fun applyEndIcon() {
        layoutEditText.endIconMode = TextInputLayout.END_ICON_CUSTOM
        // The drawable is looked up by name at run time among the app package's drawables.
        layoutEditText.endIconDrawable = context.getDrawable(resources.getIdentifier(endIconName ?: defaultIconName, "drawable", context.packageName))
    }

    private fun applyBoxStroke() {
        layoutEditText.setBoxStrokeColorStateList(normalColorStateList)
        layoutEditText.boxStrokeWidth = boxStrokeWidth
    }

    /**
     * A new adapter is built on each open from the current list, so a later setDropdownList shows
     * on the next open; with an empty list the previous adapter stays and the popup still opens.
     */
    private fun showOptions(view: View) {
        if (optionList.isNotEmpty()) {
            val adapter = DropdownAdapter(optionList, optionPrefix, optionSuffix, component.activeTextColor)
            optionsPopup.setAdapter(adapter)
            optionsPopup.setOnItemClickListener(this::onOptionClick)
        }
        optionsPopup.show()
    }

    /**
     * The position indexes straight into optionList, since the adapter was built from that list.
     */
    private fun onOptionClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // When there is selected item, set the placeholder to it
        setSelectedItemPosition(position)

        // Dismiss the popup window
        optionsPopup.dismiss()
    }

    private fun applyPlaceholderFont(font: Int, context: Context) {
        placeholderText.typeface = ResourcesCompat.getFont(context, font)
    }

    /**
     * Keeps the disabled field in step with the view; when enabled, the hint color is
     * DropdownConfig.textColor, or hintColor if that is null, and when disabled the hint and the
     * end icon both use the component text color.
     */
    private fun setColors(isEnabled: Boolean) {
        // Update disabled state
        disabled = isEnabled.not()

        // Update component color state
        component.setEnabled(isEnabled)

        // Update colors
        labelEditText.isEnabled = isEnabled
        layoutEditText.isEnabled = isEnabled
        if (isEnabled) {
            placeholderText.setHintTextColor(ColorStateList.valueOf(DropdownConfig.textColor ?: hintColor))
            layoutEditText.setEndIconTintList(ColorStateList.valueOf(component.errorColor))
        } else {
            placeholderText.setHintTextColor(ColorStateList.valueOf(component.textColor))
            layoutEditText.setEndIconTintList(ColorStateList.valueOf(component.textColor))
        }

        layoutEditText.boxBackgroundColor = component.onPrimaryColor
    }

    /**
     * Any string other than "STATE_ERROR" restores the normal look; setTextHint(hintText) puts
     * back the stored hint over text that setError or showRequiredError wrote, and hides the view
     * again if that hint is empty.
     */
    fun applyState(state: String) {
        if (state == "STATE_ERROR") {
            hintEditText.setTextColor(component.borderColor)
            layoutTextInput.background = null
            layoutTextInput.setBoxStrokeColorStateList(errorColorStateList)
        } else {
            setTextHint(hintText)
            hintEditText.setTextColor(DropdownConfig.textColor ?: hintColor)
            layoutTextInput.setBoxStrokeColorStateList(normalColorStateList)
        }
    }

    /**
     * Open for subclasses; an override that skips this body leaves the popup without an anchor and
     * the field without the click that opens it.
     */
    open fun setupListeners() {
        // Set anchor view
        optionsPopup.anchorView = layoutEditText

        // Set on click listener to the placeholder EditText so it can lead to show the options
        placeholderText.setOnClickListener(this::showOptions)
    }

    /**
     * A null required error text changes only the colors and shows no message; an empty string
     * shows an empty but visible view.
     */
    fun showRequiredError() {
        applyState("STATE_ERROR")
        requiredErrorText?.let {
            hintEditText.text = it
            hintEditText.visibility = VISIBLE
        }
    }

    override fun setAccessibilityIdentifier(identifier: String?) {
        identifier?.let {
            labelEditText.contentDescription = identifier
        }
    }

    fun setDropdownList(dropdownList: ArrayList<String>) {
        optionList = dropdownList
    }

    /**
     * The view's own state is updated first, then the stroke and colors are reapplied for the new
     * state.
     */
    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)

        applyColorStateLists()
        if (isEnabled.not()) {
            layoutEditText.setBoxStrokeColorStateList(disabledColorStateList)
        }
        setColors(isEnabled)
    }

    fun setError(errorText: String) {
        applyState("STATE_ERROR")
        hintEditText.text = errorText
        hintEditText.visibility = VISIBLE
    }

    /**
     * Null and empty input are both stored as an empty string and hide the view, so applyState
     * later restores nothing visible.
     */
    fun setTextHint(hint: String?) {
        if (hint.isNullOrEmpty()) {
            hintText = ""
            hintEditText.visibility = GONE
        } else {
            hintText = hint
            hintEditText.visibility = VISIBLE
        }

        hintEditText.text = hintText
    }

    fun setTextLabel(text: String?) {
        labelText = text
        labelEditText.setText(text)
    }

    fun setTextPlaceholder(text: String?) {
        placeholder = text
        placeholderText.hint = placeholder
    }

    fun setTextRequiredError(text: String?) {
        requiredErrorText = text
    }

    fun getSelectedItemPosition(): Int? = selectedItemPosition

    /**
     * With the list ["A", "B"], position 1 puts "B" in the field and clears any error state; null
     * leaves the field text as it is but clears the stored position, and an index outside the list
     * throws IndexOutOfBoundsException.
     */
    fun setSelectedItemPosition(position: Int?) {
        // Set the EditText value
        position?.let {
            placeholderText.setText(optionList[it])
            applyState("STATE_NONE")
        }

        // Update the selected option position value
        selectedItemPosition = position
    }
}
