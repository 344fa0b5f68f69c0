package com.lornedor.components.molecules

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.dpToPx
import com.lornedor.components.atoms.SBSButtonIcon
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.ButtonConfig
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.SearchInputConfig

/**
 * Search field with a start icon, a clear-text end icon, a cancel text button and an image button.
 * User actions are reported to searchInputObserver.
 */
class SBSSearchInput(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var placeHolder: String? = "Search"
    private var leftIcon: String? = "ic_search"
    private var rightIcon: String? = "ic_close"
    private var rightButtonIcon: String? = "ic_clock"
    private var buttonText = "Cancel"
    private var showCancelOnFocus = false
    private var readOnly: Boolean = false
    private var cornerRadius: Float?= 8f
    private lateinit var component: SBSComponent
    /**
     * The lazy lookups below work only after initFromAttributes has inflated the layout into this
     * view. Lazy keeps the first lookup result.
     */
    private val searchInput: TextInputEditText by lazy {
        findViewById(R.id.R0)
    }
    private val imageButton by lazy {
        findViewById<SBSButtonIcon>(R.id.B)
    }
    private val buttonCancel by lazy {
        findViewById<SBSTextView>(R.id.f)
    }
    private val searchInputLayout by lazy {
        findViewById<TextInputLayout>(R.id.V0)
    }

    var searchInputObserver: SearchViewObserver? = null

    init {
        initFromAttributes(context, attrs)
    }

private fun clearSearchText() {
    searchInput.setText("")
}

    private fun initFromAttributes(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true so the inflated children become part of this view. This must run
        // before any lazy view is read.
        LayoutInflater.from(context)
            .inflate(R.layout.y, this, true)
        val attributesArray = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle)
        try {
            // getString returns null for attributes missing from XML. Null icon names fall back to
            // defaults in updateIcons.
            leftIcon = attributesArray.getString(R.styleable.SBSComponentStyle_iconLeft)
            rightIcon = attributesArray.getString(R.styleable.SBSComponentStyle_iconRight)
            rightButtonIcon = attributesArray.getString(R.styleable.SBSComponentStyle_rightButtonIcon)
            placeHolder = attributesArray.getString(R.styleable.SBSComponentStyle_hintText)
            // Keeps "Cancel" when the attribute is absent.
            buttonText = attributesArray.getString(R.styleable.SBSComponentStyle_buttonText) ?:buttonText
            showCancelOnFocus = attributesArray.getBoolean(R.styleable.SBSComponentStyle_showCancelOnFocus, false)
            readOnly = attributesArray.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
            cornerRadius = attributesArray.getFloat(R.styleable.SBSComponentStyle_radius, 8f)
        } catch (e: Exception) {
            Log.e(SBSSearchInput::class.java.simpleName, e.message ?: e.toString())
        } finally {
            attributesArray.recycle()
        }
        // Built after the attributes are read because it depends on readOnly. applyTextStyle reads
        // component, so it must come after this.
        component = SBSComponentImp(
            resources,
            context,
            !readOnly
        )
        applyTextStyle(component.fontFamily, context)
        searchInput.hint = placeHolder.let{ if(it.isNullOrEmpty()) "Search" else placeHolder }
        setButtonText(buttonText)
        searchInput.isEnabled = !readOnly
        bindListeners()
        updateIcons()
        rightButtonIcon?.let { setRightIconButton(it) }
        applyCornerRadius(cornerRadius ?: 8f)
        setPlaceHolder(placeHolder.let{ if(it.isNullOrEmpty()) "Search" else placeHolder })
                textDirection = TEXT_DIRECTION_LOCALE
        // Sets the initial state only. Later focus changes toggle visibility in onFocusChanged.
        if (showCancelOnFocus) {
            buttonCancel.visibility = VISIBLE
        } else {
            buttonCancel.visibility = GONE
        }
    }

    private fun updateIcons() {
        // Null names fall back to the default drawables. A name must match a drawable in this
        // package, because getIdentifier returns 0 when it does not.
        if(leftIcon==null)leftIcon = "ic_search"
        if(rightIcon==null)rightIcon = "ic_close"
        val startDrawable = AppCompatResources.getDrawable(
            context,
            resources.getIdentifier(leftIcon, "drawable", context.packageName),
        )
        searchInputLayout.startIconDrawable = startDrawable
        val startIconColor = SearchInputConfig.textColor ?: context.getColor(R.color.e)
        searchInputLayout.setStartIconTintList(
            ColorStateList.valueOf(startIconColor),
        )
        // The mode is set before the custom drawable because setting a mode installs that mode's
        // default icon, which would replace a drawable set earlier.
        searchInputLayout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        searchInputLayout.endIconDrawable = AppCompatResources.getDrawable(
            context,
            resources.getIdentifier(rightIcon, "drawable", context.packageName),
        )
        val endIconColor = SearchInputConfig.textColor ?: context.getColor(R.color.e)
        searchInputLayout.setEndIconTintList(
            ColorStateList.valueOf(endIconColor),
        )
    }

     private fun bindListeners() {
        searchInput.addTextChangedListener(
             object : TextWatcher {
                 override fun beforeTextChanged(
                     s: CharSequence?,
                     start: Int,
                     count: Int,
                     after: Int,
                 ) {
                 }
                 override fun onTextChanged(
                     s: CharSequence?,
                     start: Int,
                     before: Int,
                     count: Int,
                 ) {
                 }
                 // Also runs for programmatic changes, so clearSearchText sends "" to the
                 // observer. The end icon shows only while there is text.
                 override fun afterTextChanged(s: Editable?) {
                     searchInputObserver?.onInputChanged(s?.toString() ?: "")
                     setEndIconVisibility(!s.isNullOrEmpty())
                 }
             }
        )

         searchInput.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(v,hasFocus) }
         buttonCancel.setOnClickListener { v -> onCancelClick(v) }
         imageButton.setOnClickListener { v-> onImageButtonClick(v) }
         searchInputLayout.setEndIconOnClickListener { v-> onEndIconClick(v) }
    }
    /**
     * Losing focus always hides cancel. Gaining focus shows it only when showCancelOnFocus is set.
     */
    private fun onFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            if (showCancelOnFocus) {
                buttonCancel.visibility = VISIBLE
            }
        } else {
            buttonCancel.visibility = GONE
        }
    }

    private fun onCancelClick(v: View) {
        clearSearchText()
        searchInput.clearFocus()
        searchInputObserver?.onSearchStarted()
    }

    private fun onImageButtonClick(v: View) {
        searchInput.clearFocus()
        searchInputObserver?.onSearchCleared()
    }

    private fun setEndIconVisibility(isVisible: Boolean) {
        searchInputLayout.isEndIconVisible = isVisible
    }

    private fun onEndIconClick(v: View) {
        clearSearchText()
    }

    /**
     * Reports on finger lift only. Returning false lets the field still handle the touch itself.
     */
    private fun onSearchTouch(v: View, event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_UP == event.action) {
            searchInputObserver?.onSearchClosed()
        }
        return false
    }

    /**
     * @function - Method to set the visibility of secondary button.
     * @params -
     *  - show the cancel button
     * */
    fun setCancelButtonVisible(isEnable: Boolean) {
        if (isEnable) {
            buttonCancel.visibility = VISIBLE
        } else {
            buttonCancel.visibility = GONE
        }
    }

    /**
     * @function - Method to set the visibility of right button.
     * @params -
     *  - show the right button
     * */
    fun setImageButtonVisible(isEnable: Boolean) {
        if (isEnable) {
            imageButton.visibility = VISIBLE
        } else {
            imageButton.visibility = GONE
        }
    }

    /**
     * @function - Method to hide secondary and right buttons.
     *  @params -
     *  - hide the secondary and right buttons.
     * */
    fun hideButtons(isHide: Boolean) {
        // Passing false leaves both buttons as they are.
        if (isHide) {
            buttonCancel.visibility = GONE
            imageButton.visibility = GONE
        }
    }

    /**
     * @function - Method to enable click editing of text field to all.
     *
     * */
    fun enableEditing() {
        searchInput.setOnClickListener(null)
        this.isFocusable = true
        searchInput.isCursorVisible = true
    }

    /**
     * @function - Method to apply a rounded background to the text field.
     * @param - radius in dp, resolved against the theme config when useConfig is set.
     * */
    fun applyCornerRadius(radius: Float, useConfig: Boolean = true){
        // With useConfig false, no config value is passed to Radius.parseRadius. The result is
        // truncated to whole dp before conversion, so 8.7 becomes 8.
        val resolvedRadius = Radius.parseRadius(if(useConfig)SearchInputConfig.cornerRadius else null, radius).toInt()
        val r = resolvedRadius.dpToPx(context).toFloat()
        val drawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
            // Eight values give an x and y radius for each of the four corners, all equal here.
            cornerRadii = floatArrayOf(r, r, r, r, r, r, r, r)
            val color = SearchInputConfig.iconColor ?:  context.getColor(R.color.q)
            setColor(ColorStateList.valueOf(color))
        }
        searchInput.background = drawable
    }

    /**
     * @function - Method to set content description to the cancel button of the custom View.
     * */
    fun setButtonContentDescription(contentDesc: String) {
        val cancelButton = buttonCancel ?: return
        cancelButton.contentDescription = contentDesc
    }

    /**
     * @function - Method to set cancel button text to the custom View.
     * */
    fun setButtonText(btnText: String){
        val cancelButton = buttonCancel ?: return
        cancelButton.text = btnText
    }

    /**
     * @function - Method to set the left icon for the text field of the custom View.
     * @param - name of the drawable to set.
     * */
    fun setLeftIcon(iconName: String) {
        leftIcon = iconName
        updateIcons()

    }

    /**
     * @function - Method to set content description to the left icon of the custom View.
     * */
    fun setLeftIconContentDescription(contentDesc: String) {
        val inputLayout = searchInputLayout ?: return
        inputLayout.startIconContentDescription = contentDesc
    }

    /**
     * @function - Method to set place holder to the text field of the custom View.
     * @param - string type parameter
     * */
    fun setPlaceHolder(placeHolder: String?) {
        this.placeHolder = placeHolder
        searchInput.hint = this.placeHolder
    }

    /**
     * @function - Method to set text field style to the custom View.
     * @param - font resource ID
     * @param - context used to load the font.
     *  apply font to the text field and the cancel button.
     * */
    fun applyTextStyle(font: Int, context : Context) {
        searchInput.typeface = ResourcesCompat.getFont(context, font)
        buttonCancel.applyFont(font, context)
        // A themed ButtonConfig value takes precedence over the component's button text color.
        val textColor = ButtonConfig.backgroundColor ?: component.activeTextColor
        buttonCancel.setTextColor(textColor)
    }

    /**
     * @function - Method to set content description to the right button of the custom View.
     * */
    fun setRightButtonContentDescription(contentDesc: String) {
        val rightIconDesc = imageButton ?: return
        rightIconDesc.contentDescription = contentDesc
    }

    /**
     * @function - Method to set the right icon for the text field of the custom View.
     * @param - name of the drawable to set.
     * */
    fun setRightIcon( rightName: String){
        // The end icon stays hidden after the change until the next text edit, when
        // afterTextChanged shows it again if text is present.
        rightIcon = rightName
        updateIcons()
        setEndIconVisibility(false)
    }

    /**
     * @function - Method to set the icon of the right button of the custom View.
     * @param - name of the drawable to set.
     * */
    @SuppressLint("DiscouragedApi")
    fun setRightIconButton(imageIcon: String) {
        rightButtonIcon = imageIcon
        imageButton.setImageResource(resources.getIdentifier(imageIcon, "drawable", context.packageName))
    }

    /**
     * @function - Method to setup the observer for the custom View.
     * */
    fun setSearchViewObserver(observer: SearchViewObserver) {
        this.searchInputObserver = observer
    }

    /**
     * @function - Method to set content description to the text field of the custom View.
     * */
    fun setTextFieldContentDescription(contentDesc: String) {
        val input = searchInput ?: return
        input.contentDescription = contentDesc
    }

    /**
     * @function - Method to add touch listener to the text field.
     * */
    fun setupTouchListener() {
        // Clearing focus and hiding the cursor makes the field act as a tap target. enableEditing
        // turns the cursor back on.
        searchInput.clearFocus()
        searchInput.isCursorVisible = false
        searchInput.setOnTouchListener { v, event -> onSearchTouch(v, event) }
    }

    companion object
}
