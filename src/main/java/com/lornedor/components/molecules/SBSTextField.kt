/*
 * Builds a form text field by inflating a layout into this ConstraintLayout and wiring its label,
 * hint, error text, tooltip image and TextInputLayout with its TextInputEditText. Construction
 * reads styled attributes, creates an SBSComponent for colours and font, then applies text, label,
 * hint, placeholder, icons, listeners, border colour lists, a character filter and the enabled
 * state, in that order. While the user types, a shared TextWatcher re-runs the required and regex
 * checks. On blur the raw text is saved, optionally reformatted and validated; on focus the raw
 * text comes back. A private state string drives the border colours and error visibility through
 * applyState.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.dpToPx
import com.lornedor.components.floatDpToPx
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.TextFieldConfig

import java.util.regex.Pattern

// Base text field composed of hint/label/error SBSTextViews around a
// TextInputLayout. Styling comes from TextFieldConfig and the SBSComponent.



open class SBSTextField : ConstraintLayout , SBSAccessibleComponent {

    /**
     * Picks the keyboard class in setInputType. TEXT changes nothing there, so the plain text type
     * set during initialize stays.
     */
    enum class SBSTextFieldInputType(private val inputType: String) {
        AMOUNT("amount"),
        NUMBER("number"),
        TEXT("text"),
        DATE("date");

        companion object
    }

    /**
     * Message shown when validationRegex or the custom validator fails. It is read from the
     * errorText attribute and replaced by setTextError or setError.
     */
    protected var errorText: String? = ""
    /**
     * Checked with Matcher.matches, so the pattern must match the whole input, not a substring.
     * Null turns the check off.
     */
    var validationRegex: String? = null
    /**
     * When non-null, the text is rewritten on blur and restored from preFormattedText on focus.
     */
    var formattingRegex: String? = null
    /**
     * Replacement for formattingRegex matches. Null means each match followed by a space: pattern
     * \d{4} on 12345678 gives "1234 5678 ".
     */
    var replacementRegex: String? = null
    var errorPattern: Pattern? = null
    protected var hintText: String? = ""
    /**
     * Runs only in validate, so only on blur, and only after validationRegex has passed. It
     * returns true for valid text.
     */
    private var customValidator: ((String) -> Boolean)? = null
    protected var requiredErrorText: String? = ""
    protected var disabled = false
    protected var inlineLabel = false
    protected var iconLeft: String? = ""
    protected var iconRight: String? = ""
    /**
     * Raw text before formatting. Blur validation runs against this value, not the formatted text
     * on screen.
     */
    var preFormattedText: String = ""
    /**
     * When true, empty text puts the field into STATE_ERROR on every edit and on blur.
     */
    private var required = false
    protected var rightIconAction: (() -> Unit)? = null
    protected var label: String? = ""
    protected var placeholder: String? = ""
    protected var fieldText: String? = ""
    /**
     * Holds STATE_ERROR or STATE_NONE once set, and starts empty. onFocused reads it so a field in
     * error keeps its error border when focused.
     */
    private var state = ""

    /**
     * Looked up lazily. They only resolve after initialize has inflated the layout into this view.
     */
    private val hintFieldText by lazy { findViewById<SBSTextView>(R.id.U0) }
    private val errorFieldText by lazy { findViewById<SBSTextView>(R.id.T0) }
    private val labelFieldText by lazy { findViewById<SBSTextView>(R.id.X0) }
    private val labelInlineFieldText by lazy { findViewById<SBSTextView>(R.id.Z0) }
    protected val layoutTextInput by lazy { findViewById<TextInputLayout>(R.id.V0) }
    val textEditText by lazy { findViewById<TextInputEditText>(R.id.R0) }
    val headerContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.y) }
    private val tooltipImage by lazy { findViewById<SBSImageView>(R.id.e1) }
    /**
     * Fallbacks used when TextFieldConfig leaves the border, placeholder or label colour null.
     */
    private val defaultBorderColor = resources.getColor(R.color.b, context.theme)
    val defaultPlaceholderColor = resources.getColor(R.color.d, context.theme)
    private val defaultLabelColor = resources.getColor(R.color.g, context.theme)

    /**
     * Built by initColorStateLists. applyBoxStroke, applyState and setColors all read these lists,
     * so they must be built before any of those run.
     */
    private lateinit var normalColorStateList: ColorStateList
    private lateinit var focusColorStateList: ColorStateList
    private lateinit var errorColorStateList: ColorStateList

    /**
     * Both constructors defer to initialize. Kotlin runs every property initializer first, so
     * textWatcher, focusStates and the default colours already exist there.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context, attrs)
    }

    protected lateinit var component: SBSComponent

    /**
     * Focused row first, then unfocused. Each list gives both rows the same colour, so the border
     * changes by swapping lists, not by focus state.
     */
    private val focusStates = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(-android.R.attr.state_focused)
    )
    /**
     * The unfocused width goes straight to boxStrokeWidth, which TextInputLayout treats as pixels.
     * The focused width is 3dp, converted with floatDpToPx.
     */
    private val boxStrokeWidth = 1
    private val focusedStrokeWidth = 3f


    // Corner radius (dp)
    private var cornerRadius: Int = 8


    private fun initialize(context: Context, attrs: AttributeSet?) {
        // Inflate the layout and attach it
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the inflated views become children of this view and the lazy
        // findViewById lookups can reach them.
        inflater.inflate(R.layout.D, this, true)

        // Read attributes
        val attributes =
            context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle)

        // Resolve the theme's editTextColor attribute
        val typedValue = TypedValue()
        this.context.theme.resolveAttribute(
            android.R.attr.editTextColor,
            typedValue,
            true
        )
        // getString returns null for unset attributes. Label, hint, placeholder and text fall back
        // to empty strings, while errorText and the icon names may stay null. A failure is logged
        // and the defaults kept, and recycle in finally releases the TypedArray either way.
        try {
            errorText = attributes.getString(R.styleable.SBSComponentStyle_errorText)
            iconLeft = attributes.getString(R.styleable.SBSComponentStyle_iconLeft)
            iconRight = attributes.getString(R.styleable.SBSComponentStyle_iconRight)
            label = attributes.getString(R.styleable.SBSComponentStyle_label) ?: ""
            hintText = attributes.getString(R.styleable.SBSComponentStyle_hintText) ?: ""
            placeholder = attributes.getString(R.styleable.SBSComponentStyle_placeholder) ?: ""
            disabled = attributes.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
            inlineLabel = attributes.getBoolean(R.styleable.SBSComponentStyle_inlineLabel, false)
            fieldText = attributes.getString(R.styleable.SBSComponentStyle_text) ?: ""
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message ?: e.toString())
        } finally {
            attributes.recycle()
        }

        // The component's enabled flag is the inverse of the disabled attribute. It supplies the
        // colours and font used below.
        component = SBSComponentImp(resources, context, !disabled)

        // Post so TextInputLayout is measured before applying corners
        runOnNextLayout(layoutTextInput) {
            // Runs after the TextInputLayout is laid out, because resolveRadius receives that
            // view. A config value that cannot be parsed falls back to the current 8dp.
            cornerRadius = Radius.resolveRadius(layoutTextInput,
                Radius.parseRadius(TextFieldConfig.cornerRadius, cornerRadius)).toInt()
            // Converted to pixels and applied to all four corners alike.
            val r = dpToPx(cornerRadius, context).toFloat()
            layoutTextInput.setBoxCornerRadii(r, r, r, r)
        }

        applyFont(component.fontFamily, context)
        // Default input type is plain text.
        setPasswordInputType()
        // Runs before attachListeners, so the initial text does not trigger onTextEdited
        // validation.
        setText(fieldText)
        setTextLabel(label)
        setTextHint(hintText)
        setTextPlaceholder(placeholder)
        updateIcons()
        attachListeners()
        // Must come before applyBoxStroke and setEnabled, which both read normalColorStateList.
        initColorStateLists()
        applyBoxStroke()
        installInputFilter()
        setEnabled(!disabled)

        // Resolve the text direction from the locale.
        setTextDirection(View.TEXT_DIRECTION_LOCALE)
    }

    /**
     * Error border uses component.borderColor, focus uses component.iconColor, and normal uses
     * TextFieldConfig.borderColor, falling back to defaultBorderColor.
     */
    private fun initColorStateLists() {
        val borderColor = TextFieldConfig.borderColor ?: defaultBorderColor
        val states = focusStates
        // The int arrays copy the component colours once. Later changes to the component, such as
        // through setEnabled, do not rebuild these lists.
        val colorsError = intArrayOf(component.borderColor, component.borderColor)
        errorColorStateList = ColorStateList(states, colorsError)
        val colorsFocus = intArrayOf(component.iconColor, component.iconColor)
        focusColorStateList = ColorStateList(states, colorsFocus)
        val colorsNormal = intArrayOf(borderColor, borderColor)
        normalColorStateList = ColorStateList(states, colorsNormal)
    }

    companion object {
        /**
         * Restricts field text to characters up to U+00FF (ASCII and Latin-1).
         */
        private fun isLatinOnly(c: Char): Boolean = c.code < 0x0100

        /**
         * Follows the InputFilter contract. Returning null keeps the source as typed, and
         * returning a CharSequence replaces source[start, end) with it. Example: pasting "aé€"
         * keeps "aé", because é is U+00E9 and € is U+20AC. The lengths then differ (2 vs 3), so
         * "aé" is returned.
         */
        private fun filterNonLatin(
            source: CharSequence, start: Int, end: Int,
            dest: Spanned, dstart: Int, dend: Int
        ): CharSequence? {
            // Sources carrying style spans (autofill, highlights) are left
            // unchanged so span composition is never broken.
            if (source is Spannable &&
                source.getSpans(0, source.length, CharacterStyle::class.java).isNotEmpty()
            ) return null
            val kept = StringBuilder()
            for (i in 0 until source.length) {
                val c = source[i]
                if (isLatinOnly(c)) kept.append(c)
            }
            // Same length ⇒ nothing filtered.
            return if (kept.length == source.length) null else kept
        }
    }

    /**
     * Assigning a new array replaces any filters already on the edit text with this single one.
     * clearInputFilters removes it again.
     */
    private fun installInputFilter() {
        textEditText.filters = arrayOf(
            InputFilter { source, start, end, dest, dstart, dend ->
                filterNonLatin(source, start, end, dest, dstart, dend)
            }
        )
    }

    /**
     * Icon names are drawable resource names looked up in the app package. A blank name leaves the
     * current icon as it is rather than clearing it. The end icon is switched to custom mode
     * before its drawable is set. A null action adds no click listener, so an earlier listener
     * stays.
     */
    private fun updateIcons() {
        if (!iconLeft.isNullOrEmpty()) {
            layoutTextInput.startIconDrawable =
                ContextCompat.getDrawable(context, resources.getIdentifier(iconLeft, "drawable", context.packageName))
        }
        if (!iconRight.isNullOrEmpty()) {
            layoutTextInput.endIconMode = TextInputLayout.END_ICON_CUSTOM
            layoutTextInput.endIconDrawable =
                ContextCompat.getDrawable(context, resources.getIdentifier(iconRight, "drawable", context.packageName))
        }
        rightIconAction?.let { action ->
            layoutTextInput.setEndIconOnClickListener { action() }
        }
    }

    /**
     * Icon tints are only set in setColors. Icons added here take the component tint only on the
     * next setEnabled call.
     */
    fun setIcons(
        iconLeft: String?,
        iconRight: String?,
        rightIconAction: (() -> Unit)? = null
    ) {
        this.iconLeft = iconLeft
        this.iconRight = iconRight
        this.rightIconAction = rightIconAction
        updateIcons()
    }

    private fun applyBoxStroke() {
        layoutTextInput.setBoxStrokeColorStateList(normalColorStateList)
        layoutTextInput.setBoxStrokeWidthFocused(focusedStrokeWidth.floatDpToPx(context))
        layoutTextInput.boxStrokeWidth = boxStrokeWidth
    }

    open fun addTextWatcher(textWatcher: TextWatcher) {
        textEditText.addTextChangedListener(textWatcher)
    }

    /**
     * Registers the single textWatcher instance. The focus handlers remove and re-add that same
     * object around their own setText calls.
     */
    open fun attachListeners() {
        addTextWatcher(textWatcher)
        textEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) onFocused() else onUnfocused()
        }
    }

    /**
     * With formatting on, the formatted text is swapped back to the raw preFormattedText so the
     * user edits unformatted input. The watcher is detached during the swap, so no validation
     * runs. An existing error keeps the error border instead of the focus border.
     */
    private fun onFocused() {
        if (formattingRegex != null) {
            textEditText.removeTextChangedListener(this.textWatcher)
            textEditText.setText(preFormattedText)
            addTextWatcher(this.textWatcher)
        }

        if (state == "STATE_ERROR") applyState("STATE_ERROR")
        else applyState("STATE_FOCUS")
    }

    /**
     * Changes only the border colours and error label visibility. It does not store the state, so
     * callers set state themselves. Any other string, such as STATE_NONE, gets the normal look.
     */
    fun applyState(state: String) {
        when (state) {
            "STATE_FOCUS" -> {
                layoutTextInput.setBoxStrokeColorStateList(focusColorStateList)
                errorFieldText.visibility = View.GONE
            }

            "STATE_ERROR" -> {
                layoutTextInput.setBoxStrokeColorStateList(errorColorStateList)
                errorFieldText.visibility = View.VISIBLE
            }

            else -> {
                layoutTextInput.setBoxStrokeColorStateList(normalColorStateList)
                errorFieldText.visibility = View.GONE
            }
        }
    }

    /**
     * Called when focus leaves the SBSTextField.
     */
    fun onUnfocused() {
        // Order: save the raw text, check required, format, then validate. A failed required check
        // returns early, skipping formatting and validation. A null Editable leaves everything
        // unchanged.
        val text = textEditText.text ?: return
        preFormattedText = text.toString()
        if (required && preFormattedText.isEmpty()) {
            errorFieldText.text = requiredErrorText
            state = "STATE_ERROR"
            applyState("STATE_ERROR")
            return
        }
        // The watcher is removed around setText so the formatted text is not passed to
        // onTextEdited and checked against validationRegex.
        val regex = formattingRegex
        if (regex != null) {
            textEditText.removeTextChangedListener(this.textWatcher)
            val formattedText = formatText(preFormattedText, regex, replacementRegex)
            textEditText.setText(formattedText)
            addTextWatcher(this.textWatcher)
        }
        validate()
    }

    private fun formatText(
        inputText: String,
        formattingRegex: String,
        replacementRegex: String?
    ): String {
        // The pattern is compiled on every call. An invalid formattingRegex throws
        // PatternSyntaxException out of onUnfocused.
        val regex = Regex(formattingRegex)
        // $0 stands for the whole match in Kotlin's replacement syntax.
        return regex.replace(inputText, replacementRegex ?: "$0 ")
    }

    /**
     * Goes to the normal border even when the field has focus. The stored errorText is kept.
     */
    fun clearError() {
        state = "STATE_NONE"
        applyState("STATE_NONE")
        errorFieldText.text = ""
    }

    /**
     * setTextError also stores the message as errorText, so later regex or custom validator
     * failures show the same text.
     */
    fun setError(errorText: String) {
        state = "STATE_ERROR"
        applyState("STATE_ERROR")
        errorFieldText.text = errorText
        errorFieldText.visibility = View.VISIBLE
        setTextError(errorText)
    }

    fun isInErrorState(): Boolean {
        return state == "STATE_ERROR"
    }

    fun isRequired(): Boolean {
        return required
    }

    /**
     * Leaves this view with zero padding and the TextInputLayout with zero margins and its
     * floating hint turned off.
     */
    fun resetPadding() {
        val tvLayoutParams = textEditText.layoutParams as ViewGroup.LayoutParams
        setPadding(textEditText.paddingTop, 0, textEditText.right, textEditText.paddingBottom)
        textEditText.layoutParams = tvLayoutParams
        val textInputLP = layoutTextInput.layoutParams as ConstraintLayout.LayoutParams
        setPadding(0, 0, 0, 0)
        textInputLP.setMargins(0, 0, 0, 0)
        layoutTextInput.layoutParams = textInputLP
        layoutTextInput.isHintEnabled = false
    }

    /**
     * Zero clears every IME action and flag, so the keyboard falls back to its default action.
     */
    fun resetImeOptions() {
        textEditText.imeOptions = 0
    }

    fun setHeaderVisibility(visiblity: Int) {
        headerContainer.visibility = visiblity
    }

    /**
     * Does not look at the current text. The error border always applies, but the message shows
     * only when requiredErrorText is non-null.
     */
    fun showRequiredError() {
        state = "STATE_ERROR"
        applyState("STATE_ERROR")
        if (requiredErrorText != null) {
            errorFieldText.text = requiredErrorText
            errorFieldText.visibility = View.VISIBLE
        }
    }

    /**
     * Initialize calls this, so an override runs while the subclass's own properties are not yet
     * initialized.
     */
    open fun setPasswordInputType() {
        textEditText.inputType =
            InputType.TYPE_CLASS_TEXT
    }

    /**
     * A null tooltip leaves the image untouched and adds no listener. The dialog's only button has
     * a null listener, so it just dismisses the dialog.
     */
    fun setTooltip(imageDrawable: Drawable?, tooltip: String?, buttonText: String) {
        tooltip?.let {
            tooltipImage.visibility = View.VISIBLE
            tooltipImage.setImageDrawable(imageDrawable)
            tooltipImage.refreshImage()
            tooltipImage.setOnClickListener {
                MaterialAlertDialogBuilder(tooltipImage.context)
                    .setMessage(tooltip)
                    .setPositiveButton(buttonText, null)
                    .show()
            }
        }
    }

    fun clearInputFilters() {
        textEditText.filters = arrayOf()
    }

    /**
     * Only afterTextChanged does any work, so each edit is checked once, against its final text.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(text: Editable) {
            onTextEdited(text)
        }
    }

    /**
     * The component's enabled state is updated first, so every colour read below comes from that
     * state. The error text always uses borderColor, the same colour as the error border. The
     * disabled branch uses textColor for text, placeholder and icons, and resets the border to the
     * normal list. The cursor and selection handles are tinted in both cases.
     */
    private fun setColors(isEnabled: Boolean) {
        component.setEnabled(isEnabled)
        errorFieldText.setTextColor(component.borderColor)

        when (isEnabled) {
            true -> {

                hintFieldText.setSBSTextColor(TextFieldConfig.labelColor ?: defaultLabelColor)
                textEditText.setTextColor(component.errorColor)
                textEditText.setHintTextColor(
                    TextFieldConfig.placeholderColor ?: defaultPlaceholderColor
                )
                if (!iconLeft.isNullOrEmpty()) {
                    layoutTextInput.setStartIconTintList(ColorStateList.valueOf(component.errorColor))
                }
                if (!iconRight.isNullOrEmpty()) {
                    layoutTextInput.setEndIconTintList(ColorStateList.valueOf(component.errorColor))
                }
            }

            false -> {

                textEditText.setTextColor(component.textColor)
                textEditText.setHintTextColor(component.textColor)
                if (!iconLeft.isNullOrEmpty()) {
                    layoutTextInput.setStartIconTintList(ColorStateList.valueOf(component.textColor))
                }
                if (!iconRight.isNullOrEmpty()) {
                    layoutTextInput.setEndIconTintList(ColorStateList.valueOf(component.textColor))
                }
                layoutTextInput.setBoxStrokeColorStateList(normalColorStateList)
            }
        }

        textEditText.textCursorDrawable?.setTint(component.errorColor)
        tintSelectionHandles()
    }

    /**
     * Reads TextView's private editor and its selection-handle fields through reflection, pairing
     * handleNames[i] with resNames[i]. A handle not yet created is loaded from the TextView's
     * resource-id field. Each drawable is mutated before tinting so the shared resource is not
     * tinted elsewhere. Any exception, such as NoSuchFieldException, is logged and the result of
     * Log.e returned; success returns Unit.
     */
    private fun tintSelectionHandles(): Any {
        try {
            textEditText.highlightColor = component.secondaryColor
            val editorField = TextView::class.java.getDeclaredField("mEditor").apply {
                isAccessible = true
            }
            val editor = editorField.get(textEditText)
            val editorClass = editor.javaClass
            val handleNames = listOf(
                "mSelectHandleLeft",
                "mSelectHandleRight",
                "mSelectHandleCenter"
            )
            val resNames = listOf(
                "mTextSelectHandleLeftRes",
                "mTextSelectHandleRightRes",
                "mTextSelectHandleRes"
            )

            for (i in handleNames.indices) {
                val handleField = editorClass.getDeclaredField(handleNames[i]).apply {
                    isAccessible = true
                }
                var drawable = handleField.get(editor) as Drawable?
                if (drawable == null) {
                    val resField = TextView::class.java.getDeclaredField(resNames[i]).apply {
                        isAccessible = true
                    }
                    val resId = resField.getInt(textEditText)
                    drawable = ContextCompat.getDrawable(textEditText.context, resId)
                }
                drawable = drawable?.mutate()
                drawable?.setTint(component.activeTextColor)
                handleField.set(editor, drawable)
            }
        } catch (e: Exception) {
            return Log.e(this::class.java.simpleName, e.message ?: e.toString())
        }
        return Unit
    }

    fun setTextAlpha(alpha: Float) {
        textEditText.alpha = alpha
    }

    /**
     * Checks the regex first, then the custom validator, and both failures show the same
     * errorText. Passing clears to STATE_NONE with the normal border, which suits its use on blur.
     */
    private fun validate() {
        if (isInvalid(preFormattedText, validationRegex)) {
            state = "STATE_ERROR"
            errorFieldText.text = errorText
            applyState("STATE_ERROR")
        } else if (failsCustomValidator(preFormattedText)) {
            state = "STATE_ERROR"
            errorFieldText.text = errorText
            applyState("STATE_ERROR")
        } else {
            state = "STATE_NONE"
            errorFieldText.text = ""
            applyState("STATE_NONE")
        }
    }

    /**
     * No validator means this check never fails.
     */
    private fun failsCustomValidator(text: String): Boolean {
        val customValidator = customValidator
        if (customValidator != null) {
            val valid = customValidator(text)
            return !valid
        }
        return false
    }

    /**
     * Runs after every edit. Unlike validate, it ignores customValidator. On success it shows the
     * focus border while the edit text has focus. Examples: required with empty text shows
     * requiredErrorText; validationRegex [0-9]+ with "12a" shows errorText.
     */
    fun onTextEdited(text: Editable) {
        if (required && text.toString().isEmpty()) {
            errorFieldText.text = requiredErrorText
            state = "STATE_ERROR"
            applyState("STATE_ERROR")
        } else {
            validationRegex?.let {
                if (isInvalid(text.toString(), it)) {
                    state = "STATE_ERROR"
                    errorFieldText.text = errorText
                    applyState("STATE_ERROR")
                } else {
                    state = "STATE_NONE"
                    errorFieldText.text = ""
                    if (textEditText.hasFocus()) applyState("STATE_FOCUS") else applyState(
                        "STATE_NONE"
                    )
                }
            } ?: run {
                state = "STATE_NONE"
                errorFieldText.text = ""
                if (textEditText.hasFocus()) applyState("STATE_FOCUS") else applyState(
                    "STATE_NONE"
                )
            }
        }
    }

    /**
     * find succeeds on any substring match: \d against "ab1" is true. isInvalid needs the whole
     * text to match.
     */
    fun matchesPattern(textToValidate: Editable, validation: Pattern): Boolean =
        validation.matcher(textToValidate.toString()).find()

    /**
     * A null regex counts as valid. Example: \d{3} accepts "123" but rejects "1234", since matches
     * needs the whole string.
     */
    fun isInvalid(text: String, regex: String?): Boolean {
        regex?.let {
            val pattern = Pattern.compile(it)
            val matcher = pattern.matcher(text)
            return !matcher.matches()
        }
        return false
    }

    fun setCustomValidator(customValidator: (String) -> Boolean) {
        this.customValidator = customValidator
    }

    /**
     * Shows exactly one of the two label views with the current label. It does not update
     * inlineLabel, so a later setTextLabel goes back to the attribute's choice.
     */
    fun setInlineLayout(isInline: Boolean) {
        if (isInline) {
            labelInlineFieldText.visibility = View.VISIBLE
            labelInlineFieldText.text = label
            labelFieldText.visibility = View.GONE
        } else {
            labelFieldText.visibility = View.VISIBLE
            labelFieldText.text = label
            labelInlineFieldText.visibility = View.GONE
        }
    }

    /**
     * Null or empty text updates the stored values but leaves the edit text's contents as they
     * are. Non-empty text goes through the input filters and, once listeners are attached, through
     * onTextEdited.
     */
    fun setText(text: String?) {
        fieldText = text
        preFormattedText = text ?: ""

        if (!text.isNullOrEmpty()) {
            textEditText.setText(SpannableStringBuilder(text))
        }
    }

    fun setTextError(text: String?) {
        errorText = text
    }

    /**
     * Null or empty hides the hint label and stores an empty string. The same text becomes the
     * label's content description.
     */
    fun setTextHint(text: String?) {
        if (text.isNullOrEmpty()) {
            hintText = ""
            hintFieldText.visibility = View.GONE
        } else {
            hintText = text
            hintFieldText.visibility = View.VISIBLE
        }

        hintFieldText.text = hintText
        hintFieldText.contentDescription = hintText
    }

    fun setHintTextDirection(textDirection: Int) {
        hintFieldText.textDirection = textDirection
    }

    fun setTextLabel(text: String?) {
        label = text
        if (text.isNullOrEmpty()) {
            labelFieldText.visibility = View.GONE
            labelInlineFieldText.visibility = View.GONE
        } else {
            setInlineLayout(inlineLabel)
        }
    }

    /**
     * Sets the edit text's own hint, which is separate from hintFieldText.
     */
    fun setTextPlaceholder(text: String?) {
        placeholder = text
        if (text.isNullOrEmpty()) {
            textEditText.hint = ""
        } else {
            textEditText.hint = placeholder
        }

    }

    /**
     * Replaces the whole inputType, dropping flags set earlier.
     */
    fun setInputType(inputText: SBSTextFieldInputType) {
        when (inputText) {
            SBSTextFieldInputType.AMOUNT -> textEditText.inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            SBSTextFieldInputType.NUMBER -> textEditText.inputType = InputType.TYPE_CLASS_NUMBER

            SBSTextFieldInputType.DATE -> textEditText.inputType = InputType.TYPE_CLASS_DATETIME

            else -> {}
        }
    }

    fun setTextRequiredError(text: String?) {
        requiredErrorText = text
    }

    fun setTitleContentDescription(contentDesVal: String) {
        labelFieldText.contentDescription = contentDesVal
    }

    fun setEditTextContentDescription(contentDesVal: String) {
        textEditText.contentDescription = contentDesVal
    }

    fun setRequired(state: Boolean) {
        required = state
    }

    /**
     * Replaces any description set through setEditTextContentDescription. Null changes nothing.
     */
    override fun setAccessibilityIdentifier(identifier: String?) {
        identifier?.let { textEditText.contentDescription = it }
    }

    /**
     * Keeps disabled in step with the view, passes the flag to the label and input views, then
     * re-colours everything through setColors.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        disabled = !enabled
        hintFieldText.isEnabled = enabled
        labelFieldText.isEnabled = enabled
        labelInlineFieldText.isEnabled = enabled
        layoutTextInput.isEnabled = enabled
        setColors(enabled)
    }
    


    /**
     * Only the edit text gets this typeface. ResourcesCompat.getFont throws
     * Resources.NotFoundException for an unknown id.
     */
    fun applyFont(font: Int, context: Context) {
        val tf = androidx.core.content.res.ResourcesCompat.getFont(context, font)
        textEditText.typeface = tf
    }

    /**
     * Nullable view of the same lazily found textEditText.
     */
    val sbsTextEditText: TextInputEditText? get() = textEditText
}
