package com.lornedor.components.atoms

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.appbar.MaterialToolbar
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.applyHeaderStyle
import com.lornedor.components.theme.HeaderConfig

/**
 * A header component that can be customized with various styles
 * and properties, such as color and navigation icon.
 *
 * This class extends [MaterialToolbar] and adds functionality to
 * handle custom navigation icons, title text, and coloring through XML attributes.
 *
 * @property titleType Defines the type of title display, either by image or text, based on the [TitleType] enum.
 * @property titleKey The key used to identify the title of the header.
 * @property navIcon The drawable resource or string identifying the navigation icon.
 * @property iconList List of icon identifiers for custom menu items.
 * @property label The label string for the header.
 * @property headerStyle The string representation of the header's visual style.
 */
class SBSHeader : MaterialToolbar {

    /**
     * Enum class representing the style of the header.
     *
     * @property value A string value representing the header's style.
     *
     * @constructor Creates a HeaderStyle enum with the specified string value.
     *
     * @see fromValue for retrieving a [HeaderStyle] from a string.
     */
    enum class HeaderStyle(val value: String) {

        /**
         * The default header style.
         */
        NORMAL("normal"),

        /**
         * A totally white header style.
         */
        TOTALLY_WHITE("totally_white"),

        /**
         * A white header style.
         */
        WHITE("white"),

        /**
         * A transparent header style.
         */
        TRANSPARENT("transparent"),

        /**
         * A header style whose colors come from [HeaderConfig].
         */
        CUSTOM("custom");

        companion object {
            /**
             * Converts a string value to a [HeaderStyle] enum.
             *
             * This function looks up the [HeaderStyle] based on the provided string value.
             *
             * @param value The string value to convert.
             * @return The corresponding [HeaderStyle], or null if no style matches.
             */
            fun fromValue(value: String?): HeaderStyle? {
                // Matching is exact and case-sensitive. A null or unknown string gives null, which
                // setHeaderStyle treats as CUSTOM.
                return values().find { it.value == value }
            }
        }
    }

    /**
     * Enum class representing the types of titles that can be used in the header.
     *
     * @property value A string representation of the title type.
     *
     * @constructor Creates a [TitleType] enum with the specified string value.
     *
     * @see TEXT for rendering the title as text.
     * @see IMAGE for rendering the title as an image.
     */
    enum class TitleType(val value: String) {

        /**
         * The title will be displayed as an image.
         */
        IMAGE("image"),

        /**
         * The title will be displayed as text.
         */
        TEXT("text")
    }

    protected var component: SBSComponent

    /**
     * Type of title used by the header.
     *
     * This variable holds the [TitleType] that determines how the header's title is displayed,
     * either as an image or as a string of text.
     */
    var titleType: TitleType? = TitleType.TEXT

    /**
     * The title key used to identify the title of the header.
     */
    var titleKey: String? = null

    /**
     * Default navigation icon for the header if none is set.
     */
    var navIcon: String? = ""

    /**
     * List of icon identifiers for the header menu.
     */
    var iconList: List<String>? = null

    /**
     * Default label for the header if none is set.
     */
    var label: String? = ""

    /**
     * A string value indicating the current style of the header.
     */
    private var headerStyle: String? = HeaderStyle.NORMAL.value

    /**
     * Material Toolbar component used to display the header content.
     */
    protected val toolbarMaterial: MaterialToolbar by lazy { findViewById(R.id.d1) }

    /**
     * Image view used for rendering the title as an image.
     */
    protected val imageTitle: SBSImageView by lazy { findViewById(R.id.O) }

    /**
     * Provides access to the current toolbar menu.
     */
    val toolbarMenu: Menu get() {
        // This is the inner toolbar's menu, not the menu of this view itself.
        return toolbarMaterial.menu
    }

    /**
     * Listener used to notify when a color has been updated.
     */
    private var colorChangeListener: ((Int) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Must run first: toolbarMaterial and imageTitle are looked up lazily among the views this
        // layout adds to the header.
        LayoutInflater.from(context).inflate(R.layout.n, this, true)

        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.SBSComponentStyle,
            defStyleAttr,
            0
        )
        // Recycled in finally so the TypedArray is returned even if a read throws. A missing label
        // becomes "", while navIcon and headerStyle stay null when their attributes are absent.
        try {
            label = array.getString(R.styleable.SBSComponentStyle_label) ?: ""
            navIcon = array.getString(R.styleable.SBSComponentStyle_navIcon)
            headerStyle = array.getString(R.styleable.SBSComponentStyle_styleName)
        } finally {
            array.recycle()
        }

        // Assigned before the block below, because setHeaderStyle and resolveIconColor read
        // component colors.
        component = SBSComponentImp(resources, context, true)

        with(toolbarMaterial) {
            title = label

            // Runs after the title is set. It only styles the first child of the toolbar when that
            // child is an SBSTextView, otherwise it does nothing.
            applyTitleTextStyle()

            // A null or empty name leaves the layout's icon untouched. The name is looked up as a
            // drawable in the app package.
            navIcon?.takeIf { it.isNotEmpty() }?.let { navIcon ->
                with(ContextCompat.getDrawable(
                    context,
                    this@SBSHeader.resources.getIdentifier(navIcon, "drawable", context.packageName)
                )) {
                    toolbarMaterial.navigationIcon = this
                    // Lets the icon flip in right-to-left layouts.
                    this?.isAutoMirrored = true
                }
            }

            // When the attribute is absent, no style is applied and the icon keeps its default
            // tint.
            headerStyle?.let { style ->
                setHeaderStyle(HeaderStyle.fromValue(style))
                // Reads the field, not the local value, because setHeaderStyle has just rewritten
                // it. An unknown string is stored as "custom" by then, so the tint matches the
                // style actually applied.
                setNavigationIconColor(resolveIconColor(this@SBSHeader.headerStyle))
            }

        }
    }

    /**
     * Sets the title for the header.
     * Depending on the [titleType], it either sets the title as text or as an image.
     *
     * @param titleValue The string value representing the title.
     */
    fun setSBSTitle(titleValue: String) {
        // A null titleType falls back to a text title.
        if (titleType?.value == TitleType.IMAGE.value) setImageTitle(titleValue) else setTitleText(
            titleValue
        )
    }

    /**
     * Finds the `TextView` showing the title by comparing its text to the given [text].
     *
     * This uses manual view lookup because the toolbar does not expose its title view directly.
     *
     * @param text The title text to search for in the toolbar's child views.
     * @return The matching [TextView] if found, or null otherwise.
     */
    private fun findTextViewByText(text: CharSequence): TextView? {
        // Returns the first TextView child whose text equals the given text. Any child showing the
        // same text can match.
        val titleTextViewHeader = toolbarMaterial
        for (childIndex in 0 until titleTextViewHeader.childCount) {
            when (val childView = titleTextViewHeader.getChildAt(childIndex)) {
                is TextView -> if (childView.text == text) {
                    return childView
                }
            }
        }
        return null
    }


    /**
     * Sets a content description for the toolbar title if possible.
     *
     * This is useful when the title text is dynamically shown and needs accessibility support.
     * If the internal TextView containing the title is found, its content description is set.
     *
     * @param contentDesVal The content description string to apply to the title view.
     */
    fun setTitleContentDescription(contentDesVal: String) {
        // Does nothing when no child shows the title, for example before any title view exists.
        val textView = findTextViewByText(this@SBSHeader.toolbarMaterial.title) ?: return
        textView.contentDescription = contentDesVal
    }

    /**
     * Callback called whenever a window inset is applied to the toolbar.
     * Adjusts the top padding so the toolbar does not overlap with the system bars.
     */
    private fun onApplyTopInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // All padding is replaced, so left, right and bottom become 0 and only the top matches the
        // system bars.
        val topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        view.setPadding(0, topInset, 0, 0)
        // Returned unconsumed so other views still receive the insets.
        return insets
    }

    /**
     * Wraps the toolbar height to its content size and adjusts its padding
     * to accommodate the system bar insets, ensuring it doesn't overlap.
     */
    fun wrapToolbarHeight() {
        // Edits the toolbar's existing layout params, which come from the inflated layout.
        this.toolbarMaterial.layoutParams = this.toolbarMaterial.layoutParams.apply {
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT

        }
        ViewCompat.setOnApplyWindowInsetsListener(this.toolbarMaterial, ::onApplyTopInset)
    }

    /**
     * Sets the title text for the header.
     *
     * @param text The title text to be displayed.
     */
    fun setTitleText(text: String) {
        // Hides the image so an image title and a text title are never shown together.
        imageTitle.visibility = GONE
        this.toolbarMaterial.title = text
    }

    private fun applyTitleTextStyle(){
        val titleView = toolbarMaterial.getChildAt(0) as? SBSTextView
        titleView?.setStyle(SBSTextView.SBSTextViewStyle.HEADLINE_BOLD.label)
    }

    /**
     * Sets an image as the title of the header.
     *
     * This function hides the text title and displays an image instead.
     * It attempts to decode the image from a local file path. If that's not possible,
     * it falls back to loading a drawable resource if a matching name exists.
     *
     * @param imagePath The path or name of the image to be used as the title.
     */
    private fun setImageTitle(imagePath: String) {
        imageTitle.visibility = VISIBLE
        // Clears the text so only the image is visible.
        toolbarMaterial.title = ""
        // decodeFile returns null when the path is not a decodable file. The string is then
        // treated as a drawable name, and an unknown name resolves to id 0.
        BitmapFactory.decodeFile(imagePath)?.let {
            imageTitle.setImageBitmap(it)
        } ?: run {
            val imageKeyId = resources.getIdentifier(
                imagePath, "drawable", context.packageName
            )
            imageTitle.setImageResource(imageKeyId)
        }
    }

    /**
     * Sets the content description of the navigation icon for accessibility.
     *
     * @param contentDesVal The content description to set.
     */
    fun setNavIconContentDescription(contentDesVal: String) {
        toolbarMaterial.navigationContentDescription = contentDesVal
    }

    /**
     * Sets a custom navigation icon based on a drawable resource name.
     *
     * The icon is tinted with the color resolved for the current header style.
     *
     * If the provided drawable resource name is null or empty, the navigation icon is removed.
     *
     * @param navIcon The name of the drawable resource to use for the navigation icon.
     */
    fun setNavigationIconByString(navIcon: String?) {
        // Null or empty removes the icon and skips the tint.
        if (navIcon.isNullOrEmpty()) {
            toolbarMaterial.navigationIcon = null
            return
        }
        toolbarMaterial.setNavigationIcon(
            resources.getIdentifier(navIcon, "drawable", context.packageName)
                .takeIf { it != 0 }?.let { ContextCompat.getDrawable(context, it) }
        )
        // Tints the new drawable with the current style's icon color.
        setNavigationIconColor(resolveIconColor(headerStyle))
    }

    /**
     * Applies the given header style to the title, background and window colors.
     * A null style is handled like [HeaderStyle.CUSTOM].
     */
    fun setHeaderStyle(headerStyle: HeaderStyle?) {
        // Covers every enum value. Each branch stores the applied style's value in headerStyle.
        when (headerStyle) {
            HeaderStyle.NORMAL -> applyNormalStyle()
            HeaderStyle.WHITE -> applyWhiteStyle()
            HeaderStyle.TOTALLY_WHITE -> applyTotallyWhiteStyle()
            HeaderStyle.TRANSPARENT -> applyTransparentStyle()
            HeaderStyle.CUSTOM, null -> applyCustomStyle()
        }
    }

    private fun applyCustomStyle() {
        val style = HeaderStyle.CUSTOM
        headerStyle = style.value
        // The configured text color wins, otherwise the NORMAL title color is used.
        toolbarMaterial.setTitleTextColor(
            HeaderConfig.textColor
                ?: component.onPrimaryColor
        )
        val backgroundColor = HeaderConfig.backgroundColor
        if (backgroundColor != null) {
            updateToolbarBackground(backgroundColor, style)
        } else {
            // With no configured background, the NORMAL background and window style are used.
            // headerStyle stays "custom", so icon colors still follow the custom rule.
            updateToolbarBackground(component.activeTextColor, HeaderStyle.NORMAL)
        }
    }

    private fun applyNormalStyle() {
        val style = HeaderStyle.NORMAL
        headerStyle = style.value
        toolbarMaterial.setTitleTextColor(component.onPrimaryColor)
        updateToolbarBackground(component.activeTextColor, style)
    }

    /**
     * Same title and background as WHITE. It differs only in the style sent to the window and in
     * resolveIconColor, where it uses the else branch.
     */
    private fun applyTotallyWhiteStyle() {
        val style = HeaderStyle.TOTALLY_WHITE
        headerStyle = style.value
        toolbarMaterial.setTitleTextColor(component.secondaryColor)
        updateToolbarBackground(component.surfaceColor, style)
    }

    private fun applyTransparentStyle() {
        val style = HeaderStyle.TRANSPARENT
        headerStyle = style.value
        toolbarMaterial.setTitleTextColor(component.activeTextColor)
        // The background comes from a color resource rather than from component.
        updateToolbarBackground(ResourcesCompat.getColor(resources, R.color.s, null), style)
    }

    private fun applyWhiteStyle() {
        val style = HeaderStyle.WHITE
        headerStyle = style.value
        toolbarMaterial.setTitleTextColor(component.secondaryColor)
        updateToolbarBackground(component.surfaceColor, style)
    }

    /**
     * Sets the title color of the header.
     *
     * @param color The color to set for the title text.
     */
    fun setSBSTitleColor(color: Int) {
        toolbarMaterial.setTitleTextColor(color)
    }

    /**
     * Sets the tint color applied to the navigation icon.
     *
     * @param color The color to apply as the navigation icon tint.
     */
    fun setNavigationIconColor(color: Int) {
        toolbarMaterial.setNavigationIconTint(color)
    }

    /**
     * Sets the click listener for the navigation icon.
     *
     * @param listener The listener to invoke when the navigation icon is clicked.
     */
    override fun setNavigationOnClickListener(listener: OnClickListener?) {
        // Forwarded to the inner toolbar, which owns the navigation icon.
        toolbarMaterial.setNavigationOnClickListener(listener)
    }

    /**
     * Replaces the action view of a menu item with a text label.
     *
     * @param menu The menu containing the item; nothing happens if it is null.
     * @param menuItemId The ID of the menu item.
     * @param itemText The text to display, also used as content description.
     */
    fun setMenuItemTitle(menu: Menu?, menuItemId: Int, itemText: String) {
        val menuItem = menu?.findItem(menuItemId) ?: return
        // Each call inflates a fresh action view, replacing any earlier one on this item.
        menuItem.setActionView(R.layout.e)
        val projectHeaderSubTitle =
            (menuItem.actionView as LinearLayout).findViewById<SBSTextView>(R.id.Y).apply {
                setStyle(SBSTextView.SBSTextViewStyle.HEADLINE_BOLD.label)
                text = itemText
                contentDescription = itemText
            }

        // Uses the style current at this call. Later style changes do not recolor this text.
        projectHeaderSubTitle.setTextColor(resolveIconColor(headerStyle))
    }

    /**
     * Sets the font style for a specified menu item by applying a style to the `SBSTextView` within
     * the layout associated with the menu item.
     *
     * @param menuItemId The ID of the menu item whose font style needs to be updated.
     * @param fontStyle The name of the style to apply to the text view.
     */
    fun setMenuItemFontStyle(menuItemId: Int, fontStyle: String) {
        // Works on the header's own menu, not a passed one. It does nothing unless the item has a
        // LinearLayout action view, such as one set by setMenuItemTitle.
        val menuItem = toolbarMenu.findItem(menuItemId) ?: return
        (menuItem.actionView as? LinearLayout)?.findViewById<SBSTextView>(R.id.Y)?.setStyle(fontStyle)
    }

    /**
     * Sets a color change listener that will be triggered when the background color is updated.
     *
     * @param onColorChange The listener to be notified when the color change occurs.
     */
    fun setOnColorChangeListener(onColorChange: ((Int) -> Unit)?) {
        colorChangeListener = onColorChange
    }

    /**
     * Resolves the color used for icons and menu item text for the given header style value.
     *
     * @param headerStyle The string value of the header style.
     * @return The color to apply.
     */
    fun resolveIconColor(headerStyle: String?): Int {
        // CUSTOM, TOTALLY_WHITE, null and unknown values all fall through to the configured text
        // color, or activeTextColor when none is configured.
        return when (headerStyle) {
            HeaderStyle.NORMAL.value -> component.onPrimaryColor
            HeaderStyle.WHITE.value, HeaderStyle.TRANSPARENT.value -> component.activeTextColor
            else -> HeaderConfig.textColor ?: component.activeTextColor
        }
    }

    /**
     * Applies a tint to a given drawable based on the header style.
     *
     * @param drawable The drawable to which the tint will be applied.
     * @param headerStyle The header style used to resolve the tint color.
     */
    fun tintDrawable(drawable: Drawable, headerStyle: HeaderStyle?) {
        DrawableCompat.setTint(drawable, resolveIconColor(headerStyle?.value))
    }

    /**
     * Sets the background color of the toolbar, notifies the color change listener and,
     * if the context is an Activity, applies the color and style to its window.
     *
     * @param color The background color to apply.
     * @param style The [HeaderStyle] passed on to the Activity window.
     * @return [Unit] if the context is an Activity, null otherwise.
     */
    fun updateToolbarBackground(
        color: Int,
        style: HeaderStyle,
    ): Unit? {
        toolbarMaterial.setBackgroundColor(color)
        // Called after the toolbar color changes and before the window is styled.
        colorChangeListener?.invoke(color)
        // Also update status bar and navigation bar colors if context is an Activity
        return (context as? Activity)?.let { activity ->
            activity.applyHeaderStyle(color, style)
        }
    }
}
