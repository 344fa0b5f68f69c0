/*
 * Builds a two-sided detail row: a start group of an image and up to three texts, and an end group
 * of an image, a text or a switch, plus a divider, all inflated from one layout and found lazily
 * by id. Construction reads XML attributes into a per-accessory text map and image ids, then
 * applies default styling, texts, images and switch colors before deciding which groups show.
 * Public setters change single accessories afterwards, and text setters go through the map, so new
 * text attributes appear only when setAccessoryText runs. Group visibility and the end group's
 * width are recomputed on every global layout while the row is attached.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView.ScaleType
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.graphics.drawable.toBitmap
import com.google.android.material.switchmaterial.SwitchMaterial
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.atoms.SBSTextView.SBSTextViewAlignment
import com.lornedor.components.atoms.SBSTextView.SBSTextViewStyle
import com.lornedor.components.dpToPx
import com.lornedor.components.theme.RowDetailConfig

open class SBSRowDetail @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SBSAccessibleComponent {
    /**
     * Each lookup runs on first use, which must come after the inflate at the start of init; every
     * access in this class happens after that point.
     */
    private val rowDetail by lazy { findViewById<ConstraintLayout>(R.id.l0) }
    private val startAccessories by lazy { findViewById<ConstraintLayout>(R.id.J0) }
    private val startAccessoryImage by lazy { findViewById<SBSImageView>(R.id.L0) }
    private val startAccessoryTopText by lazy { findViewById<SBSTextView>(R.id.N0) }
    private val startAccessoryBottomText by lazy { findViewById<SBSTextView>(R.id.K0) }
    private val startAccessoryInfo by lazy { findViewById<SBSTextView>(R.id.M0) }
    private val endAccessories by lazy { findViewById<ConstraintLayout>(R.id.r) }
    private val endAccessoryImage by lazy { findViewById<SBSImageView>(R.id.s) }
    private val endAccessoryTopText by lazy { findViewById<SBSTextView>(R.id.u) }
    private val divider by lazy { findViewById<SBSDivider>(R.id.m0) }
    private val endAccessorySwitch by lazy { findViewById<SwitchMaterial>(R.id.t) }
    /**
     * Pending text, color and typography for each text accessory; only the four text accessories
     * have entries. Values reach the views only through setAccessoryText, not when the map
     * changes.
     */
    private val textViewConfig by lazy {
        mutableMapOf(
            Accessory.START_TOP_TEXT to TextViewAttributes(null, null, null),
            Accessory.START_BOTTOM_TEXT to TextViewAttributes(null, null, null),
            Accessory.END_TOP_TEXT to TextViewAttributes(null, null, null),
            Accessory.START_INFO to TextViewAttributes(null, null, null)
        )
    }
    /**
     * Never reassigned in this class, so it stays 0f and createRoundedDrawable treats a requested
     * radius of 0 as no rounding.
     */
    private var cornerRadius = 0f

    /**
     * -1 means no image attribute was given, because getResourceId returns the default when the
     * attribute is absent.
     */
    private var endImageResId = -1
    private var defaultStyle = false
    private var toggleChecked = false
    private var showToggleOnly = false
    private var startImageResId = -1
    /**
     * Must be assigned before applyRowBackground or applyToggleColors reads its colors; init
     * assigns it as its first step.
     */
    private lateinit var component: SBSComponent
    // Handles dynamic view visibility changes; registered only while the row is attached, so the
    // window does not keep a row that was removed from it.
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateAccessoryVisibility() }

    init {
        component = SBSComponentImp(resources, context, true)
        LayoutInflater.from(context).inflate(R.layout.v, this, true)

        // The typed array is recycled in finally, so it is released even if a lookup throws.
        context.obtainStyledAttributes(attrs, R.styleable.SBSRowDetail, defStyleAttr, 0).apply {
            try {
                endImageResId = getResourceId(R.styleable.SBSRowDetail_endImage, -1)
                val endTopText = getString(R.styleable.SBSRowDetail_endTopText)
                defaultStyle = getBoolean(R.styleable.SBSRowDetail_defaultStyle, false)
                toggleChecked = getBoolean(R.styleable.SBSRowDetail_toggleChecked, false)
                showToggleOnly = getBoolean(R.styleable.SBSRowDetail_showToggleOnly, false)
                val startTopText = getString(R.styleable.SBSRowDetail_startTopText)
                val startInfo = getString(R.styleable.SBSRowDetail_startInfo)
                startImageResId = getResourceId(R.styleable.SBSRowDetail_startImage, -1)
                val startBottomText = getString(R.styleable.SBSRowDetail_startBottomText)

                // Each text entry is overwritten here even when its attribute is missing, leaving
                // its text null. A color from RowDetailConfig wins over the resource color
                // whenever it is set.
                textViewConfig[Accessory.START_TOP_TEXT] = TextViewAttributes(
                    startTopText,
                    RowDetailConfig.valueColor ?: this@SBSRowDetail.resources.getColor(R.color.a, null),
                    SBSTextViewStyle.CALLOUT_BOLD.label
                )
                textViewConfig[Accessory.START_BOTTOM_TEXT] = TextViewAttributes(
                    startBottomText,
                    RowDetailConfig.dividerColor ?: this@SBSRowDetail.resources.getColor(R.color.g, null),
                    SBSTextViewStyle.SUBHEAD_REGULAR.label
                )
                textViewConfig[Accessory.END_TOP_TEXT] = TextViewAttributes(
                    endTopText,
                    RowDetailConfig.valueColor ?: this@SBSRowDetail.resources.getColor(R.color.a, null),
                    SBSTextViewStyle.CALLOUT_BOLD.label
                )

                textViewConfig[Accessory.START_INFO] = TextViewAttributes(
                    startInfo,
                    RowDetailConfig.dividerColor ?: this@SBSRowDetail.resources.getColor(R.color.g, null),
                    SBSTextViewStyle.CALLOUT_BOLD.label
                )
            } finally {
                recycle()
            }
        }


        // Needs component, which is already set above; runs before content is applied.
        if (defaultStyle) {
            applyDefaultStyle()
        }

        // Only texts given in XML are pushed to their views and made visible; absent ones keep the
        // visibility from the layout.
        if (textViewConfig[Accessory.START_TOP_TEXT]?.text != null) {
            setAccessoryText(accessory = Accessory.START_TOP_TEXT)
        }

        if (textViewConfig[Accessory.START_BOTTOM_TEXT]?.text != null) {
            setAccessoryText(accessory = Accessory.START_BOTTOM_TEXT)
        }

        if (textViewConfig[Accessory.END_TOP_TEXT]?.text != null) {
            setAccessoryText(accessory = Accessory.END_TOP_TEXT)
        }

        if (textViewConfig[Accessory.START_INFO]?.text != null) {
            setAccessoryText(accessory = Accessory.START_INFO)
        }

        // A resource id that does not resolve to a drawable makes getDrawable throw
        // Resources.NotFoundException during construction.
        if (startImageResId != -1) {
            setAccessoryImage(
                accessory = Accessory.START_IMAGE, image = resources.getDrawable(startImageResId, null)
            )
        }

        if (endImageResId != -1) {
            setAccessoryImage(accessory = Accessory.END_IMAGE, image = resources.getDrawable(endImageResId, null))
        }

        applyToggleColors()

        endAccessorySwitch.isChecked = toggleChecked
        // showToggle hides the end image and end text even if XML set them, so with showToggleOnly
        // only the switch remains in the end group.
        if (showToggleOnly) showToggle()

        // First visibility pass; later passes come from layoutListener once the row is attached.
        updateAccessoryVisibility()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so each attach adds exactly one
        // registration and each detach drops it.
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDetachedFromWindow()
    }


    // Helper function to create a RoundedBitmapDrawable
    private fun createRoundedDrawable(drawable: Drawable?, cornerRadius: Float): Drawable? {
        // With the stored radius fixed at 0f, a radius of 0 returns the drawable untouched. Any
        // other radius, such as 8f, draws the drawable into a bitmap at its intrinsic size and
        // wraps it in a RoundedBitmapDrawable with that radius.
        if (cornerRadius == this.cornerRadius) {
            return drawable
        }
        val bitmap = drawable?.toBitmap() // Convert Drawable to Bitmap
        return RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
            this.cornerRadius = cornerRadius
            isAutoMirrored = true // Optional for right-to-left layouts
        }
    }

    enum class Accessory {
        START_TOP_TEXT, START_BOTTOM_TEXT, END_TOP_TEXT, END_IMAGE, START_IMAGE, START_INFO
    }

    /**
     * A null color leaves the view's current color unchanged in setAccessoryText; the typography
     * label is passed to setStyle as is.
     */
    data class TextViewAttributes(val text: String?, val color: Int?, val typography: String?)

    /**
     * Input for setAccessoryImageAttribute: width and height only matter with CUSTOM size, a null
     * imageSize keeps the current layout size, and a null tintColor clears any color filter.
     */
    data class ImageViewAttribute(
        val tintColor: Int? = null,
        val imageDrawable: Drawable?,
        val imageSize: SBSRowDetailImageSize?,
        val cornerRadius: Float = 0f,
        val width: Float = 0f,
        val height: Float = 0f,
        val scaleType: ScaleType = ScaleType.FIT_CENTER
    )

    enum class SBSRowDetailImageSize {
        Default, Large, Small, Tiny, CUSTOM
    }

    /**
     * The when is exhaustive over Accessory, so every new enum value needs a view here before this
     * compiles.
     */
    private fun getAccessoryView(accessory: Accessory): View = when (accessory) {
        Accessory.START_TOP_TEXT -> startAccessoryTopText
        Accessory.START_BOTTOM_TEXT -> startAccessoryBottomText
        Accessory.START_IMAGE -> startAccessoryImage
        Accessory.END_IMAGE -> endAccessoryImage
        Accessory.END_TOP_TEXT -> endAccessoryTopText
        Accessory.START_INFO -> startAccessoryInfo
    }

    // accessories visibility
    private fun updateAccessoryVisibility() {
        // Hide the entire startAccessories layout if there are no visible elements in it
        startAccessories.visibility =
            if (startAccessoryImage.visibility == GONE && startAccessoryTopText.visibility == GONE && startAccessoryBottomText.visibility == GONE && startAccessoryInfo.visibility == GONE) GONE else VISIBLE

        // Hide the entire endAccessories layout if there are no visible elements in it
        endAccessories.visibility =
            if (endAccessoryImage.visibility == GONE && endAccessoryTopText.visibility == GONE && endAccessorySwitch.visibility == GONE) GONE else VISIBLE

        // Enable wrapping mode if the end top text is hidden
        // The layout params are set only when the width changes: setting them requests another
        // layout, and this runs on every global layout.
        if (endAccessoryTopText.visibility == GONE) {
            // Without the end text, the end group shrinks to its content, for example to just the
            // switch.
            if (endAccessories.layoutParams.width != ConstraintLayout.LayoutParams.WRAP_CONTENT)
            endAccessories.layoutParams = endAccessories.layoutParams.apply {
                width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            }
        } else if (endAccessories.layoutParams.width != 0) {
            // Width 0 is match-constraints in ConstraintLayout, so when the end text shows, the
            // end group stretches between its constraints.
            endAccessories.layoutParams = endAccessories.layoutParams.apply {
                width = 0
            }
        }
    }


    private fun applyImageSize(
        image: SBSImageView, size: SBSRowDetailImageSize, width: Float, height: Float
    ) {
        // Preset sizes read one dimension for both sides, which gives a square. CUSTOM takes width
        // and height as pixel floats, and toInt later truncates them, so 40.9f becomes 40.
        val (finalWidth, finalHeight) = when (size) {
            SBSRowDetailImageSize.Large -> Pair(
                context.resources.getDimension(R.dimen.h), context.resources.getDimension(R.dimen.h)
            )

            SBSRowDetailImageSize.Small -> Pair(
                context.resources.getDimension(R.dimen.i), context.resources.getDimension(R.dimen.i)
            )

            SBSRowDetailImageSize.Tiny -> Pair(
                context.resources.getDimension(R.dimen.j), context.resources.getDimension(R.dimen.j)
            )

            SBSRowDetailImageSize.Default -> Pair(
                context.resources.getDimension(R.dimen.g), context.resources.getDimension(R.dimen.g)
            )

            SBSRowDetailImageSize.CUSTOM -> Pair(width, height)

        }

        // The layout params are changed in place rather than reassigned, so requestLayout is what
        // gets the new size measured.
        image.layoutParams.apply {
            this.height = finalHeight.toInt()
            this.width = finalWidth.toInt()
        }
        image.requestLayout()
    }

    private fun applyRowBackground() {
        // Tints the inner row rather than this view, and a tint shows only if that row has a
        // background drawable.
        rowDetail.backgroundTintList = ColorStateList.valueOf(component.onPrimaryColor)
    }


    // Applies the appropriate colors to the toggle switch based on its state
    private fun applyToggleColors() {
        // The same config-or-resource color serves as the ripple color and, below, as the
        // unchecked track color.
        val rippleColor = ColorStateList.valueOf(RowDetailConfig.titleColor ?: resources.getColor(R.color.c, null))
        // Apply ripple effect when the toggle is pressed
        endAccessorySwitch.background = RippleDrawable(rippleColor, null, null)
        // Set the thumb color to the standard background color
        endAccessorySwitch.thumbTintList = ColorStateList.valueOf(component.onPrimaryColor)

        // Define different track colors based on the toggle's state
        val toggleStates = arrayOf(
            intArrayOf(android.R.attr.state_checked), // Checked state
            intArrayOf(-android.R.attr.state_checked) // Unchecked state
        )
        // Matched by position against toggleStates: the checked track uses component.hintColor and
        // the unchecked track uses the color above.
        val toggleColors = intArrayOf(
            component.hintColor, RowDetailConfig.titleColor ?: resources.getColor(R.color.c, null) // Checked color, unchecked color
        )

        // Apply track color based on state
        endAccessorySwitch.trackTintList = ColorStateList(toggleStates, toggleColors)
    }

    // Returns the divider view used to separate UI elements
    private val dividerView
        get() = divider


    fun applyHorizontalPadding() {
        // Both sides get 16 passed through dpToPx. Start and end are relative, so they swap in
        // right-to-left layouts; top and bottom stay as they were.
        val horizontalPadding = 16.dpToPx(context)
        val rightPadding = 16.dpToPx(context)
        rowDetail.setPaddingRelative(
            horizontalPadding, rowDetail.paddingTop, rightPadding, rowDetail.paddingBottom
        )
    }

    /**
     * Public, so callers that skipped the defaultStyle attribute can apply the same padding and
     * background later; calling it again reapplies the same values.
     */
    fun applyDefaultStyle() {
        applyHorizontalPadding()
        applyRowBackground()
    }

    /**
     * Only top and bottom change; start and end padding are kept.
     */
    fun applyVerticalPadding() {
        val verticalPadding = 16.dpToPx(context)
        val bottomPadding = 16.dpToPx(context)
        rowDetail.setPaddingRelative(
            rowDetail.paddingStart, verticalPadding, rowDetail.paddingEnd, bottomPadding
        )
    }

    fun setStartTextAlignments(
        startTopTextAlignment: SBSTextViewAlignment,
        startBottomTextAlignment: SBSTextViewAlignment,
        startInfoTextAlignment: SBSTextViewAlignment
    ) {
        startAccessoryTopText.setTextAlignment(startTopTextAlignment)
        startAccessoryBottomText.setTextAlignment(startBottomTextAlignment)
        startAccessoryInfo.setTextAlignment(startInfoTextAlignment)
    }

    /**
     * Only stores the attributes. Call setAccessoryText afterwards to show them, and passing an
     * image accessory here stores a value that no view ever reads.
     */
    fun setTextViewAttributes(accessory: Accessory, textViewAttributes: TextViewAttributes) {
        textViewConfig[accessory] = textViewAttributes
    }

    fun setAccessoryTextIdentifier(accessory: Accessory, identifier: String?) {
        // Image accessories fail the cast, so the call does nothing for them.
        getAccessoryView(accessory).let { it as? SBSTextView }?.apply {
            setAccessibilityIdentifier(identifier)
        }
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE. The divider lies outside both
     * groups, so updateAccessoryVisibility ignores it.
     */
    fun setDividerVisibility(visible: Int) {
        divider.visibility = visible
    }

    /**
     * Does not recompute group visibility itself; the end group catches up on the next global
     * layout, or in init right after this call.
     */
    fun showToggle() {
        // Hide the end image and text
        endAccessoryImage.visibility = GONE
        endAccessoryTopText.visibility = GONE

        // Show the toggle switch
        endAccessorySwitch.visibility = VISIBLE
    }

    /**
     * Defaults to GONE, so passing only the accessory hides it, and its group hides on the next
     * global layout if nothing else in it is visible.
     */
    fun setAccessoryVisibility(accessory: Accessory, visibility: Int = GONE) {
        getAccessoryView(accessory)?.apply {
            this.visibility = visibility
        }
    }

    // set the text of a text accessory from its configured attributes
    fun setAccessoryText(accessory: Accessory) {
        // Text accessories are made visible even when their stored text is null, because
        // visibility is set outside the map lookup; image accessories fail the cast and nothing
        // happens.
        getAccessoryView(accessory).let { it as? SBSTextView }?.apply {
            textViewConfig[accessory]?.let {
                text = it.text
                it.color?.let { color -> setSBSTextColor(color) }
                setStyle(it.typography)
            }
            visibility = VISIBLE
        }
    }

    /**
     * Shows the image even if an earlier setAccessoryVisibility hid it. Text accessories fail the
     * cast and are left unchanged.
     */
    fun setAccessoryImage(accessory: Accessory, image: Drawable) {
        getAccessoryView(accessory).let { it as? SBSImageView }?.apply {
            setImageDrawable(image)
            refreshImage()
            visibility = VISIBLE
        }
    }

    fun setAccessoryImageIdentifier(accessory: Accessory, identifier: String?) {
        getAccessoryView(accessory).let { it as? SBSImageView }?.apply {
            setAccessibilityIdentifier(identifier)
        }
    }

    fun setAccessoryImageTint(accessory: Accessory, tintColor: Int) {
        getAccessoryView(accessory).let { it as? SBSImageView }?.apply {
            setTintColor(tintColor)
        }
    }

    open fun setAccessoryImageAttribute(accessory: Accessory, imageAttr: ImageViewAttribute) {
        // Steps run in a fixed order: drawable (rounded when the radius is not 0), then tint or
        // clear, then optional size, then visibility, and the scale type last.
        getAccessoryView(accessory).let { it as? SBSImageView }?.apply {
            setImageDrawable(
                createRoundedDrawable(
                    imageAttr.imageDrawable, imageAttr.cornerRadius
                )
            )
            imageAttr.tintColor?.let { setTintColor(it) } ?: clearColorFilter()
            imageAttr.imageSize?.let {
                applyImageSize(
                    this, imageAttr.imageSize, imageAttr.width, imageAttr.height
                )
            }
            visibility = VISIBLE
            scaleType = imageAttr.scaleType
        }
    }

    /**
     * The listener goes on the inner row, so clicks on the space outside it do not trigger it.
     */
    fun setCLickListener(clickListenerCallback: View.OnClickListener) {
        rowDetail.setOnClickListener(clickListenerCallback)
    }

    fun setDividerColor(color: Int) {
        dividerView.setDividerColor(color)
    }

    fun setDividerHeight(height: Int) {
        dividerView.setDividerHeight(height)
    }

    fun getToggleState(): Boolean {
        return endAccessorySwitch.isChecked
    }

    /**
     * Sets the switch directly, whether or not it is visible or clickable.
     */
    fun setToggleState(state: Boolean) {
        endAccessorySwitch.isChecked = state
    }

    /**
     * Affects only clicks on the switch; setToggleState can still change its state.
     */
    fun setToggleClick(state: Boolean) {
        endAccessorySwitch.isClickable = state
    }

    /**
     * A null identifier leaves the previous content description in place.
     */
    fun setToggleIdentifier(identifier: String?) {
        identifier?.let { endAccessorySwitch.contentDescription = it }
    }

    /**
     * The description goes on the inner row, not on this view, and a null identifier keeps the
     * previous one.
     */
    override fun setAccessibilityIdentifier(identifier: String?) {
        identifier?.let { rowDetail.contentDescription = it }
    }
}
