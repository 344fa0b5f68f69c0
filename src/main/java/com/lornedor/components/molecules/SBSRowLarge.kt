/*
 * A large list row built from an inflated layout holds title, description, metadata and bottom
 * texts, an end image, an information panel, a progress bar and an action button, each configured
 * from XML attributes at construction and later through public setters. The constructor builds the
 * component helper, inflates the layout, then reads the attributes. Only after that can the lazily
 * found child views be resolved. Most setters tie a part's visibility to a flag or a value and
 * apply optional values only when they are non-null, so values left out keep whatever was set
 * before. The inset style drives the root's padding and background tint.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSLinearProgressBar
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.model.TextViewAttributes
import com.lornedor.components.theme.RowLargeConfig

class SBSRowLarge : ConstraintLayout, SBSAccessibleComponent {

    /**
     * Each lookup runs once on first access and keeps its result, so none of these views may be
     * read before the inflate call in the constructor has added the children.
     */
    private val titleTextView: SBSTextView by lazy { findViewById(R.id.u0) }
    private val descriptionTextView: SBSTextView by lazy { findViewById(R.id.p0) }
    private val endImageView: SBSImageView by lazy { findViewById(R.id.q0) }
    private val infoPanelView: SBSInformationPanel by lazy { findViewById(R.id.r0) }
    private val linearProgressBarView: SBSLinearProgressBar by lazy { findViewById(R.id.t0) }
    private val metaDataTextView: SBSTextView by lazy { findViewById(R.id.s0) }
    private val bottomTextView: SBSTextView by lazy { findViewById(R.id.o0) }
    private val actionButtonView: SBSButton by lazy { findViewById(R.id.n0) }
    private val rootRowLargeView: ConstraintLayout by lazy { findViewById(R.id.h0) }
    /**
     * Supplies the onPrimaryColor that setInsetStyle uses to tint the root background when the row
     * is inset.
     */
    private val component: SBSComponent

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The order matters here: the component must exist and the layout must be inflated before
        // setAttrsFields runs, because that method calls setInsetStyle, which reads the component,
        // and it touches every lazy child view.
        component = SBSComponentImp(resources, context, true)
        inflate(context, R.layout.x, this)
        setAttrsFields(attrs)
    }


    // - region Public methods

    /**
     * Sets the style of the bottomTextView according
     * to the given [TextViewAttributes]
     */
    fun setBottomTextStyle(textViewAttributes: TextViewAttributes) {
        bindTextView(bottomTextView, textViewAttributes)
    }

    /**
     * Sets the style of the descriptionTextView according
     * to the given [TextViewAttributes]
     */
    fun setDescriptionTextStyle(textViewAttributes: TextViewAttributes) {
        bindTextView(descriptionTextView, textViewAttributes)
    }

    /**
     * Sets the style of the titleTextView according
     * to the given [TextViewAttributes]
     */
    fun setTitleTextStyle(textViewAttributes: TextViewAttributes) {
        bindTextView(titleTextView, textViewAttributes)
    }

    /**
     * Sets the style of the metaDataTextView according
     * to the given [TextViewAttributes]
     */
    fun setMetaDataTextStyle(textViewAttributes: TextViewAttributes) {
        bindTextView(metaDataTextView, textViewAttributes)
    }

    /**
     * Sets the style of the actionButton according
     * to the given [ButtonSize] and [ButtonStyle]
     * by default the [ButtonSize] is default and the
     * [ButtonStyle] is set to ButtonStyle.primary.
     * Optionally a accessibility identifier, a custom
     * onClick listener and a layout width can be set.
     */
    fun setActionButton(
        showActionButton: Boolean = false,
        buttonText: String?,
        size: SBSButton.ButtonSize? = SBSButton.ButtonSize.DEFAULT,
        buttonStyle: SBSButton.ButtonStyle = SBSButton.ButtonStyle.PRIMARY,
        accessibilityIdentifier: String? = null,
        onClickListener: (() -> Unit)? = null,
        isMatchParent: Boolean = false,
    ) {
        actionButtonView.visibility = if (showActionButton) View.VISIBLE else View.GONE
        // A null text is shown as an empty string rather than leaving the previous text on the
        // button.
        actionButtonView.text = buttonText ?: ""

        with(actionButtonView) {
            setButtonSize(size)
            setButtonStyle(buttonStyle)
        }
        // A listener is attached only when one is passed, so calling again with null keeps any
        // listener set earlier.
        onClickListener?.let { onClick ->
            actionButtonView.setOnClickListener {
                onClick.invoke()
            }
        }

        accessibilityIdentifier?.let { identifier ->
            actionButtonView.setAccessibilityIdentifier(identifier)
        }

        // The width is applied after the size and style, by rewriting the button's existing layout
        // params.
        setButtonWidth(isMatchParent)
    }

    /**
     * Sets the style of the endImage according
     * to the given [Drawable], tintColor [ColorInt], ScaleType and accessibilityIdentifier [String]
     */
    fun setEndImage(
        endImage: Drawable?,
        tintColor: Int? = null,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
        accessibilityIdentifier: String? = null
    ) {
        // Visibility follows the drawable: passing null hides the view but does not clear a
        // drawable set earlier.
        endImageView.visibility = if (endImage != null) View.VISIBLE else View.GONE
        endImageView.scaleType = scaleType
        endImage?.let { image ->
            endImageView.setImageDrawable(image)
        }

        // The tint is applied only when given, so an earlier tint stays if this call passes null.
        tintColor?.let { color ->
            endImageView.setTintColor(color)
        }

        // The identifier is forwarded even when null, unlike the button and text views, which skip
        // a null identifier.
        endImageView.setAccessibilityIdentifier(accessibilityIdentifier)
    }

    /**
     * Sets the style of the informationPanelView according
     * to the given [infoPanelText] [String], [panelType] [SBSInformationPanel.PanelType],
     * dismissible [Boolean], button title [String] and an optional button click listener.
     */
    fun setInfoPanel(
        showInfoPanel: Boolean = false,
        infoPanelText: String,
        panelType: SBSInformationPanel.PanelType,
        dismissible: Boolean = false,
        buttonText: String = "",
        onButtonClickListener: (() -> Unit)? = null
    ) {
        infoPanelView.visibility = if (showInfoPanel) View.VISIBLE else View.GONE
        // Every call forces the panel's horizontal margin to NONE before configuring it, so the
        // panel lines up with the row's own padding.
        infoPanelView.setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
        infoPanelView.configure(infoPanelText, panelType, dismissible, buttonText)

        // As with the action button, passing no listener leaves any earlier one in place.
        onButtonClickListener?.let { onClick ->
            infoPanelView.setButtonOnClickListener {
                onClick.invoke()
            }
        }
    }

    /**
     * Sets the style of the linearProgressBarView according
     * to the given boolean [showProgressBar], indicatorColor Int, trackColor Int, progress Int
     */
    fun setProgressBar(
        showProgressBar: Boolean = false,
        indicatorColor: Int? = null,
        trackColor: Int? = null,
        progress: Int? = null
    ) {
        linearProgressBarView.visibility = if (showProgressBar) View.VISIBLE else View.GONE
        // Colours and progress are each applied only when non-null, so a call with only
        // showProgressBar changes visibility and keeps the previous colours and progress.
        indicatorColor?.let { indicatorColor ->
            linearProgressBarView.setIndicatorColor(indicatorColor)
        }
        trackColor?.let { trackColor ->
            linearProgressBarView.setTrackColor(trackColor)
        }
        progress?.let { progress ->
            linearProgressBarView.setProgress(progress)
        }
    }

    /**
     * Sets the accessibilityIdentifier of the SBSRowLarge
     * as content description of its root view.
     */
    override fun setAccessibilityIdentifier(identifier: String?) {
        // A null identifier leaves the current content description unchanged instead of clearing
        // it.
        identifier?.let {
            rootRowLargeView.contentDescription = it
        }
    }

    /**
     * Sets the insetStyle
     */
    fun setInsetStyle(inset: Boolean) {
        // Vertical padding is always 12dp at the top and 16dp at the bottom, whatever the inset
        // flag is. The start and end values kept here are overwritten by the branch below.
        this.rootRowLargeView.setPaddingRelative(
            rootRowLargeView.paddingStart,
            12.dpToPx(context),
            rootRowLargeView.paddingEnd,
            16.dpToPx(context)
        )

        // Without inset, the horizontal padding drops to zero and the background tint is cleared
        // by passing null.
        if (!inset) {
            setHorizontalPadding(0.dpToPx(context), 0.dpToPx(context))
            setInsetBackgroundColor(null)
            return
        }
        setHorizontalPadding(16.dpToPx(context), 16.dpToPx(context))
        // With inset, each side gets 16dp of padding and the root is tinted with a single-colour
        // list built from the component's onPrimaryColor.
        val colorStateList = ColorStateList.valueOf(component.onPrimaryColor)
        setInsetBackgroundColor(colorStateList)
    }


    // - region Private methods

    private fun setHorizontalPadding(paddingStart: Int, paddingEnd: Int) {
        // Only start and end change here, so the top and bottom padding set by setInsetStyle are
        // kept.
        rootRowLargeView.setPaddingRelative(
            paddingStart,
            rootRowLargeView.paddingTop,
            paddingEnd,
            rootRowLargeView.paddingBottom
        )
    }

    private fun bindTextView(textView: SBSTextView, textViewAttributes: TextViewAttributes) {
        // The text and typography are always applied, even when the text is null. Colour, max
        // lines and the identifier are skipped when null, so earlier values survive.
        textView.text = textViewAttributes.text

        textViewAttributes.color?.let { color ->
            textView.setSBSTextColor(color)
        }
        textView.setStyle(textViewAttributes.typography)

        textViewAttributes.maxLines?.let { lines ->
            textView.setMaxLines(lines)
        }

        textViewAttributes.accessibilityIdentifier?.let { identifier ->
            textView.setAccessibilityIdentifier(identifier)
        }
    }

    /**
     * Reads the row's styleable attributes and routes each one through the public setters. Missing
     * booleans default to false, except insetStyle, which defaults to true, and a missing endImage
     * reads as -1.
     */
    private fun setAttrsFields(attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.SBSRowLarge
            )
        val titleText = typedArray.getString(R.styleable.SBSRowLarge_titleText)
        val descriptionText = typedArray.getString(R.styleable.SBSRowLarge_descriptionText)
        val metaDataText = typedArray.getString(R.styleable.SBSRowLarge_metaDataText)
        val bottomText = typedArray.getString(R.styleable.SBSRowLarge_bottomText)
        val infoPanelText = typedArray.getString(R.styleable.SBSRowLarge_infoPanelText)
        val buttonText = typedArray.getString(R.styleable.SBSRowLarge_buttonText)
        val endImage = typedArray.getResourceId(R.styleable.SBSRowLarge_endImage, -1)
        val showProgressBar = typedArray.getBoolean(R.styleable.SBSRowLarge_showProgressBar, false)
        val insetStyle = typedArray.getBoolean(R.styleable.SBSRowLarge_insetStyle, true)
        val showInfoPanel = typedArray.getBoolean(R.styleable.SBSRowLarge_showInfoPanel, false)
        val showActionButton = typedArray.getBoolean(R.styleable.SBSRowLarge_showActionButton, false)

        // The inset style is applied first, so the root padding and tint are set before the child
        // parts are configured.
        setInsetStyle(insetStyle)
        setTitleTextStyle(
            TextViewAttributes(
                titleText,
                RowLargeConfig.titleColor ?: resources.getColor(R.color.a, null),
                SBSTextView.SBSTextViewStyle.CALLOUT_BOLD.label
            )
        )
        setDescriptionTextStyle(
            TextViewAttributes(
                descriptionText,
                RowLargeConfig.subtitleColor ?: resources.getColor(R.color.g, null),
                SBSTextView.SBSTextViewStyle.SUBHEAD_REGULAR.label
            )
        )
        // The metadata text falls back to the same colour resource as the description when
        // RowLargeConfig.dividerColor is null.
        setMetaDataTextStyle(
            TextViewAttributes(
                metaDataText,
                RowLargeConfig.dividerColor ?: resources.getColor(R.color.g, null),
                SBSTextView.SBSTextViewStyle.FOOTNOTE_REGULAR.label
            )
        )
        setBottomTextStyle(
            TextViewAttributes(
                bottomText,
                RowLargeConfig.titleColor ?: resources.getColor(R.color.a, null),
                SBSTextView.SBSTextViewStyle.HEADLINE_BOLD.label
            )
        )
        // The panel from XML is always of type INFORMATION, is not dismissible and has no button
        // text. A missing panel text becomes an empty string.
        setInfoPanel(
            showInfoPanel = showInfoPanel,
            infoPanelText = infoPanelText ?: "",
            panelType = SBSInformationPanel.PanelType.INFORMATION,
        )

        // The XML button uses the default size and primary style with no listener, and wraps its
        // content.
        setActionButton(showActionButton = showActionButton, buttonText = buttonText ?: "")
        setEndImageStyle(endImage)
        setProgressBar(showProgressBar)

        // The typed array is recycled only after all values have been read, and it must not be
        // used after this call.
        typedArray.recycle()
    }

    /**
     * Assigning the modified params back to the view makes the width change take effect on the
     * next layout pass.
     */
    private fun setButtonWidth(isMatchParent: Boolean) {
        val layoutParams = actionButtonView.layoutParams
        layoutParams.width = if (isMatchParent) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
        actionButtonView.layoutParams = layoutParams
    }

    /**
     * The -1 that getResourceId returns when the attribute is absent selects the null path, which
     * hides the end image.
     */
    private fun setEndImageStyle(endImage: Int) {
        if (endImage != -1) {
            setEndImage(ResourcesCompat.getDrawable(resources, endImage, null))
        } else {
            setEndImage(null)
        }
    }

    /**
     * Passing null removes the tint, which is what the non-inset style relies on.
     */
    private fun setInsetBackgroundColor(colorStateList: ColorStateList?) {
        this.rootRowLargeView.backgroundTintList = colorStateList
    }
}
