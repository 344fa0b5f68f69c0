package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.lornedor.components.R
import com.lornedor.components.SBSAccessibleComponent
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.model.TextViewAttributes
import com.lornedor.components.theme.RowDetailConfig

class SBSRowInbox : ConstraintLayout, SBSAccessibleComponent {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Assigned before anything else because setInsetStyle reads component.onPrimaryColor, and
        // a lateinit read before assignment throws.
        component = SBSComponentImp(resources, this.context, true)
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, the layout's children are added to this view. The attribute
        // setters below depend on them, so this must come first.
        inflater.inflate(R.layout.w, this, true)

        val typedAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.SBSRowInbox, defStyleAttr, 0)

        try {
            // Both titles fall back to R.color.a when RowDetailConfig.valueColor is null.
            typedAttributes.getString(R.styleable.SBSRowInbox_startTitle)?.let { text ->
                setStartTitleTextStyle(
                    TextViewAttributes(
                        text = text,
                        color = RowDetailConfig.valueColor ?: resources.getColor(
                            R.color.a,
                            null
                        ),
                        typography = SBSTextView.SBSTextViewStyle.CALLOUT_BOLD.label
                    )
                )
            }
            typedAttributes.getString(R.styleable.SBSRowInbox_endTitle)?.let { text ->
                setEndTitleTextStyle(
                    TextViewAttributes(
                        text = text,
                        color = RowDetailConfig.valueColor ?: resources.getColor(
                            R.color.a,
                            null
                        ),
                        typography = SBSTextView.SBSTextViewStyle.CALLOUT_BOLD.label
                    )
                )
            }
            typedAttributes.getString(R.styleable.SBSRowInbox_descriptionText)?.let { text ->
                setDescriptionTextStyle(
                    TextViewAttributes(
                        text = text,
                        color = RowDetailConfig.dividerColor ?: resources.getColor(
                            R.color.g,
                            null
                        ),
                        typography = SBSTextView.SBSTextViewStyle.SUBHEAD_REGULAR.label
                    )
                )
            }

            // -1 marks an absent attribute, so an image is set only when one was given.
            val endImageResourceId = typedAttributes.getResourceId(R.styleable.SBSRowInbox_endImage, -1)
            val startImageResourceId = typedAttributes.getResourceId(R.styleable.SBSRowInbox_startImage, -1)

            if (endImageResourceId > -1) {
                setEndImage(ResourcesCompat.getDrawable(resources, endImageResourceId, null))
            }
            if (startImageResourceId > -1) {
                setStartImage(ResourcesCompat.getDrawable(resources, startImageResourceId, null))
            }

            // The divider stays hidden unless the attribute is true.
            setDividerVisible(typedAttributes.getBoolean(R.styleable.SBSRowInbox_showDivider, false))
        } finally {
            // Recycled in finally so the TypedArray is released even if a setter above throws.
            typedAttributes.recycle()
        }
    }

    private lateinit var component: SBSComponent

    /**
     * These lookups run on first access, and the constructor only reaches them after the layout is
     * inflated into this view, so findViewById finds the children.
     */
    private val startTitleView: SBSTextView by lazy { findViewById(R.id.k1) }
    private val endTitleView: SBSTextView by lazy { findViewById(R.id.h1) }
    private val descriptionView: SBSTextView by lazy { findViewById(R.id.g1) }
    private val endImageView: SBSImageView by lazy { findViewById(R.id.H) }
    private val startImageView: SBSImageView by lazy { findViewById(R.id.N) }
    private val divider: SBSDivider by lazy { findViewById(R.id.m0) }
    private val endContainerView: LinearLayout by lazy { findViewById(R.id.e0) }
    private val rootRowInboxView: ConstraintLayout by lazy { findViewById(R.id.f0) }

    private fun setHorizontalPadding(start: Int, end: Int) {
        // Only start and end change. Top and bottom padding are kept as they are.
        rootRowInboxView.setPaddingRelative(
            start,
            rootRowInboxView.paddingTop,
            end,
            rootRowInboxView.paddingBottom
        )
    }

    private fun applyTextStyle(
        textView: SBSTextView,
        textViewAttributes: TextViewAttributes
    ) {
        textView.text = textViewAttributes.text

        // A null color keeps the view's current text color.
        textViewAttributes.color?.let {
            textView.setSBSTextColor(it)
        }

        textView.setStyle(textViewAttributes.typography)

        // Ellipsizing is set only together with maxLines. Otherwise earlier settings stay.
        textViewAttributes.maxLines?.let {
            textView.setMaxLines(it)
            textView.setEllipsize(TextUtils.TruncateAt.END)
        }
        textViewAttributes.accessibilityIdentifier?.let {
            textView.setAccessibilityIdentifier(it)
        }
    }

    private fun setInsetBackgroundColor(colorStateList: ColorStateList?) {
        // A tint only shows if the root view has a background drawable to tint.
        rootRowInboxView.backgroundTintList = colorStateList
    }

    /**
     * Sets the size of the start image
     *
     * @param imageWidth image start row image width in pixels
     * @param imageHeight image start row image height in pixels
     */
    fun setStartImageSize(imageWidth: Int, imageHeight: Int) {
        // Values are pixels. Assigning the params back makes the view take the new size.
        val params = startImageView.layoutParams
        params.height = imageHeight
        params.width = imageWidth
        startImageView.layoutParams = params
    }

    /**
     * Displays an SBSImage on the right
     *
     * @param endImage image end row image
     * @param tintColor tint color for customized image if needed
     * @param scaleType scale type configuration for the end image
     * @param accessibilityIdentifier accessibility identifier for automated test for end image
     */
    fun setEndImage(
        endImage: Drawable?,
        tintColor: Int? = null,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
        accessibilityIdentifier: String? = null
    ) {
        endImageView.visibility = if (endImage != null) View.VISIBLE else View.GONE
        endImageView.scaleType = scaleType
        // The end container is only ever made visible here. A null image hides just the image, so
        // an end title can keep the container shown.
        if (endImage != null) {
            endContainerView.visibility = View.VISIBLE
            endImageView.setImageDrawable(endImage)
        }
        // A null tint leaves any earlier tint in place.
        if (tintColor != null) {
            endImageView.setTintColor(tintColor)
        }
        // Passed even when null, so the image's identifier handling decides what null does.
        endImageView.setAccessibilityIdentifier(accessibilityIdentifier)
    }

    /**
     * Displays an SBSImage on the left
     *
     * @param startImage image start row image
     * @param tintColor tint color for customized image if needed
     * @param scaleType scale type configuration for the start image
     * @param accessibilityIdentifier accessibility identifier for automated test for start image
     */
    fun setStartImage(
        startImage: Drawable?,
        tintColor: Int? = null,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
        accessibilityIdentifier: String? = null
    ) {
        startImageView.visibility = if (startImage != null) View.VISIBLE else View.GONE
        startImageView.scaleType = scaleType
        // A null image keeps the old drawable in the view, hidden by GONE.
        startImage?.let { startImageView.setImageDrawable(it) }

        if (tintColor != null) {
            startImageView.setTintColor(tintColor)
        }
        startImageView.setAccessibilityIdentifier(accessibilityIdentifier)
    }

    /**
     * Shows the built-in icon as the start image, with a fixed size and margins.
     */
    fun setStartIcon(tintColor: Int, accessibilityIdentifier: String?) {
        ContextCompat.getDrawable(context, R.drawable.a)?.let { drawableImage ->
            setStartImage(
                startImage = drawableImage,
                tintColor = tintColor,
                ImageView.ScaleType.CENTER_CROP,
                accessibilityIdentifier
            )
            // Square size from R.dimen.k, in pixels, truncated from float by toInt().
            setStartImageSize(
                context.resources.getDimension(R.dimen.k).toInt(),
                context.resources.getDimension(R.dimen.k).toInt()
            )

            // The cast requires the start image's parent to be a RelativeLayout; any other parent
            // throws ClassCastException. The left and bottom margins keep their current values.
            val rightParams = startImageView.layoutParams as RelativeLayout.LayoutParams

            rightParams.setMargins(
                rightParams.leftMargin,
                context.resources.getDimension(R.dimen.m).toInt(),
                context.resources.getDimension(R.dimen.l).toInt(),
                rightParams.bottomMargin
            )

            startImageView.layoutParams = rightParams
        }
    }

    fun setDividerVisible(visible: Boolean) {
        if (visible) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }
    }

    /**
     * A null identifier is ignored, and the previous content description stays.
     */
    override fun setAccessibilityIdentifier(identifier: String?) {
        identifier?.let {
            rootRowInboxView.contentDescription = it
        }
    }

    /**
     * Displays a second row of text underneath the Row title
     *
     * @param textViewAttributes  description text attributes
     */
    fun setDescriptionTextStyle(textViewAttributes: TextViewAttributes) {
        applyTextStyle(descriptionView, textViewAttributes)
    }

    /**
     * Displays the end title text and shows the end container
     *
     * @param textViewAttributes  end title text attributes
     */
    fun setEndTitleTextStyle(textViewAttributes: TextViewAttributes) {
        // The end title always shows the end container, which nothing here hides again.
        endContainerView.visibility = View.VISIBLE

        applyTextStyle(endTitleView, textViewAttributes)
    }

    /**
     * Used to automatically change the padding and the background tint of the parent
     * constraint layout.
     *
     * @param inset whether the row should have horizontal
     * inset styling applied or not.
     */
    fun setInsetStyle(inset: Boolean) {
        // Top padding is 12dp, bottom padding is 16dp
        rootRowInboxView.setPaddingRelative(
            rootRowInboxView.paddingStart,
            dpToPx(12, context),
            rootRowInboxView.paddingEnd,
            dpToPx(16, context)
        )

        // Inset rows get 16dp on each side and an onPrimaryColor tint. Otherwise the side padding
        // is zero and the tint is cleared.
        if (inset) {
            setHorizontalPadding(dpToPx(16, context), dpToPx(16, context))
            setInsetBackgroundColor(
                ColorStateList.valueOf(
                    component.onPrimaryColor
                )
            )
        } else {
            setHorizontalPadding(dpToPx(0, context), dpToPx(0, context))
            setInsetBackgroundColor(null)
        }
    }

    /**
     * Displays a first row of text at the top row
     *
     * @param textViewAttributes  first row title text
     */
    fun setStartTitleTextStyle(textViewAttributes: TextViewAttributes) {
        applyTextStyle(startTitleView, textViewAttributes)
    }

}
