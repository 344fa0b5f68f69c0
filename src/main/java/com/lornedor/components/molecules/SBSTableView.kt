/*
 * Builds a list-row view whose layout is inflated into itself: title, subtitle and description
 * texts, plus an optional left icon, a left avatar inside a card, and a right icon. The
 * constructor reads XML attributes into string fields, creates the SBSComponent with the enabled
 * state, and then calls setStyle. setStyle hides every child, then shows the combination named by
 * the style string, and finishes by reapplying the enabled state. The text and icon-name setters
 * only store values, so they appear after the next setStyle call. The alignment, style, color and
 * size setters act on the child views at once.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.atoms.SBSTextView.SBSTextViewAlignment
import com.lornedor.components.atoms.SBSTextView.SBSTextViewStyle

class SBSTableView: ConstraintLayout {

    /**
     * Each value maps to its own dimension resource in setLeftAvatarSize; showLeftAvatar always
     * resets the avatar to Default.
     */
    enum class AvatarSize {
        Default,
        Large,
        Small,
        Tiny
    }

    companion object

    // Set once the left avatar has been shown; used to tint it when disabled
    private var leftAvatarVisible: Boolean = false

    // Color chosen through setRightIconColor; null uses the component background color
    private var rightIconColor: Int? = null

    /**
     * Matched against fixed names in setStyle; null or an unmatched name leaves every optional
     * view hidden.
     */
    private var style: String? = ""
    private var title: String? = ""
    private var subtitle: String? = ""
    private var description: String? = ""
    private var leftIconName: String? = ""
    /**
     * Right-icon styles show this drawable name unless setRightIcon or setSbsTableViewIconRight
     * replaces it; XML never sets it.
     */
    private var rightIconName: String? = "ic_chevron_right"

    /**
     * The lazy lookups first run inside setStyle, after the constructor has inflated the layout,
     * so findViewById can find the children.
     */
    private val titleView: SBSTextView by lazy { findViewById(R.id.m1) }
    private val descriptionView: SBSTextView by lazy { findViewById(R.id.g1) }
    private val subtitleView: SBSTextView by lazy { findViewById(R.id.l1) }
    private val leftAvatarView: SBSImageView by lazy { findViewById(R.id.J) }
    private val leftIconView: SBSImageView by lazy { findViewById(R.id.K) }
    private val rightIconView: SBSImageView by lazy { findViewById(R.id.M) }
    private val cardView: MaterialCardView by lazy { findViewById(R.id.h) }
    private val tableView: ConstraintLayout by lazy { findViewById(R.id.Q0) }
    private val dividerView: View by lazy { findViewById(R.id.n) }

    /**
     * Read from XML and kept in step by setEnabled; setStyle turns it into isEnabled = !disabled.
     */
    private var disabled = false
    /**
     * Assigned in the constructor before setStyle, because setStyle ends in setEnabled, which
     * reads it.
     */
    private lateinit var component: SBSComponent

    /**
     * Delegates with defStyleAttr 0, so only attributes from the XML tag and theme apply.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super (context, attrs, defStyleAttr) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // Attaching to this makes the inflated children descendants of this view, which the lazy
        // findViewById lookups rely on.
        inflater.inflate(R.layout.C, this, true)
        // getString returns null for an attribute left out of the XML, so these fields can become
        // null and replace their "" defaults.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle, defStyleAttr, 0)
        try {
            title = typedArray.getString(R.styleable.SBSComponentStyle_text)
            subtitle = typedArray.getString(R.styleable.SBSComponentStyle_subtitleText)
            description = typedArray.getString(R.styleable.SBSComponentStyle_description)
            leftIconName = typedArray.getString(R.styleable.SBSComponentStyle_iconLeft)
            style = typedArray.getString(R.styleable.SBSComponentStyle_styleName)
            disabled = typedArray.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
        } finally {
            // In finally so the TypedArray is released even if reading an attribute throws.
            typedArray.recycle()
        }
        // The component starts enabled exactly when the XML did not set disabled.
        component = SBSComponentImp(resources, context, !disabled)
        setStyle(style)
    }

    // Hide all views
    private fun hideAllViews() {
        // Covers the texts, the card, the avatar and both icons, so each style starts from
        // nothing; the divider is not changed here.
        titleView.visibility = View.GONE
        subtitleView.visibility = View.GONE
        descriptionView.visibility = View.GONE
        cardView.visibility = View.GONE
        leftAvatarView.visibility = View.GONE
        leftIconView.visibility = View.GONE
        rightIconView.visibility = View.GONE
    }

    // Show description
    private fun showDescription() {
        // A null or empty description leaves the view GONE from hideAllViews.
        description?.let {
            if (it.isNotEmpty()) {
                descriptionView.visibility = View.VISIBLE
                descriptionView.setText(description)
            }
        }
    }

    // Show Left Avatar
    private fun showLeftAvatar() {
        // Set before the name is checked, so setEnabled tints the avatar even when no drawable was
        // loaded.
        leftAvatarVisible = true
        leftIconName?.let {
            if (it.isNotEmpty()) {
                cardView.visibility = View.VISIBLE
                leftAvatarView.visibility = View.VISIBLE
                // getIdentifier looks the name up among drawables in this app's package and
                // returns 0 when there is no match.
                val leftIconDrawable = ContextCompat.getDrawable(
                    context,
                    resources.getIdentifier(
                        it,
                        "drawable",
                        context.packageName
                    )
                )

                // Lets the drawable flip in right-to-left layouts.
                leftIconDrawable?.isAutoMirrored = true
                leftAvatarView.setImageDrawable(leftIconDrawable)
                // Any size chosen earlier is replaced here, so call setLeftAvatarSize after
                // setStyle to keep a different size.
                setLeftAvatarSize(AvatarSize.Default)
            }
        }
    }

    // Show left icon
    private fun showLeftIcon() {
        leftIconName?.let {
            if (it.isNotEmpty()) {
                leftIconView.visibility = View.VISIBLE
                val leftIconDrawable = ContextCompat.getDrawable(
                    context,
                    resources.getIdentifier(
                        it,
                        "drawable",
                        context.packageName
                    )
                )
                leftIconDrawable?.isAutoMirrored = true
                leftIconView.setImageDrawable(leftIconDrawable)
                // Tinted with the component's errorColor each time it is shown; setEnabled does
                // not retint this icon.
                leftIconView.setColorFilter(component.errorColor)
            }
        }
    }

    // Show right icon
    private fun showRightIcon() {
        rightIconName?.let {
            if (it.isNotEmpty()) {
                rightIconView.visibility = View.VISIBLE
                val rightIconDrawable = ContextCompat.getDrawable(
                    context,
                    resources.getIdentifier(
                        it,
                        "drawable",
                        context.packageName
                    )
                )
                // The right icon gets no tint here; the setEnabled call at the end of setStyle
                // tints it.
                rightIconDrawable?.isAutoMirrored = true
                rightIconView.setImageDrawable(rightIconDrawable)
            }
        }

    }

    // Apply Subtitle Top Margin
    private fun applySubtitleTopMargin() {
        // The cast requires the subtitle's parent to be a LinearLayout; any other parent makes
        // this throw ClassCastException.
        val subtitleLayoutParams = subtitleView.layoutParams as LinearLayout.LayoutParams
        // getDimension returns pixels as a float, and toInt truncates it, so 12.75 px becomes 12.
        subtitleLayoutParams.topMargin = resources.getDimension(R.dimen.l).toInt()
        subtitleView.layoutParams = subtitleLayoutParams
    }

    // Show title subtitle and description
    private fun showTitleSubtitleDescription() {
        showTitle()
        showSubtitle()
        showDescription()
    }

    // Show title
    private fun showTitle() {
        title?.let {
            if (it.isNotEmpty()) {
                titleView.visibility = View.VISIBLE
                titleView.setText(title)
            }
        }
    }

    // Show title subtitle
    private fun showTitleAndSubtitle() {
        showTitle()
        showSubtitle()
    }

    // Show Subtitle
    fun showSubtitle() {
        subtitle?.let {
            if (it.isNotEmpty()) {
                subtitleView.visibility = View.VISIBLE
                subtitleView.setText(subtitle)
            }
        }
    }

    // Get the left avatar
    fun getLeftAvatar(): SBSImageView? {
        // Showing the card and avatar here does not set leftAvatarVisible, so setEnabled will not
        // tint an avatar that was revealed only this way.
        cardView.visibility = View.VISIBLE
        leftAvatarView.visibility = View.VISIBLE
        return leftAvatarView
    }

    // Get the left icon
    fun getLeftIcon(): SBSImageView? {
        // Makes the icon visible even when the current style hides it; no drawable or tint is
        // applied.
        leftIconView.visibility = View.VISIBLE
        return leftIconView
    }

    // Get description
    fun getSbsTableViewDescription(): String? {
        // These getters return the stored values, which can differ from what is on screen if a
        // setter ran after the last setStyle.
        return description
    }

    // Get left icon name
    fun getSbsTableViewIconLeft(): String? {
        return leftIconName
    }

    // Get right icon name
    fun getSbsTableViewIconRight(): String? {
        return rightIconName
    }

    // Get style
    fun getSbsTableViewStyle(): String? {
        return style
    }

    // Get subtitle
    fun getSbsTableViewSubtitle(): String? {
        return subtitle
    }

    // Get title
    fun getSbsTableViewTitle(): String? {
        return title
    }

    // Set description alignment
    fun setDescriptionAlignment(value: SBSTextViewAlignment?) {
        // A null alignment falls back to LEFT, and the same fallback applies to the subtitle and
        // title setters.
        descriptionView.setTextAlignment(value ?: SBSTextViewAlignment.LEFT)
    }

    // Set description style
    fun setDescriptionStyle(value: SBSTextViewStyle?) {
        // A null style falls back to the BODY_REGULAR label, and the same fallback applies to the
        // subtitle and title setters.
        descriptionView.setStyle(value?.label ?: SBSTextViewStyle.BODY_REGULAR.label)
    }

    // Set description text
    fun setDescriptionText(description: String?) {
        // Only stores the text, like setSbsTableViewDescription; the view updates on the next
        // setStyle.
        this.description = description
    }

    // Set description text color
    fun setDescriptionTextColor(color: Int) {
        descriptionView.setSBSTextColor(color)
    }

    // Set disabled
    fun setDisabled(disabled: Boolean) {
        // Only stores the flag; it takes effect when setStyle next runs isEnabled = !disabled, and
        // a later setEnabled overwrites it.
        this.disabled = disabled
    }

    // Set enabled for this component
    override fun setEnabled(value: Boolean) {
        super.setEnabled(value)
        // Keeping the flag in step lets a later setStyle reapply the same state.
        disabled = !value
        titleView.isEnabled = value
        subtitleView.isEnabled = value
        descriptionView.isEnabled = value
        // Called before the tint lines below read the component's colors.
        component.setEnabled(value)
        // The avatar is tinted when disabling, and the tint is cleared when enabling.
        if (leftAvatarVisible) {
            leftAvatarView.imageTintList = if (disabled) ColorStateList.valueOf(component.activeTextColor) else null
        }
        // Runs on every call, keeping any color set through setRightIconColor.
        rightIconView.imageTintList = ColorStateList.valueOf(rightIconColor ?: component.backgroundColor)
    }

    // Set left avatar size
    fun setLeftAvatarSize(value: AvatarSize) {
        // Each size resource is read as pixels and truncated to an int, then used for both width
        // and height, so the avatar stays square.
        val size = when (value) {
            AvatarSize.Default -> context.resources.getDimension(R.dimen.p)
            AvatarSize.Large -> context.resources.getDimension(R.dimen.q)
            AvatarSize.Small -> context.resources.getDimension(R.dimen.r)
            AvatarSize.Tiny -> context.resources.getDimension(R.dimen.s)
        }.toInt()
        // Changes the existing layout params in place, so requestLayout is needed for the new size
        // to be measured.
        leftAvatarView.layoutParams.height = size
        leftAvatarView.layoutParams.width = size
        leftAvatarView.requestLayout()
    }

    // Set left icon
    fun setLeftIcon(iconName: String?) {
        // A null name is ignored here, while setSbsTableViewIconLeft stores null and so hides the
        // left icon on the next setStyle.
        iconName?.let {
            leftIconName = it
        }
    }

    // Set right icon
    fun setRightIcon(iconName: String?) {
        // A null name is ignored here, while setSbsTableViewIconRight stores null and so hides the
        // right icon on the next setStyle.
        iconName?.let {
            rightIconName = it
        }
    }

    // Set right icon color
    fun setRightIconColor(itemColor: Int) {
        // Stored so that later setEnabled calls, including the one at the end of setStyle, keep
        // this color instead of the background color.
        rightIconColor = itemColor
        rightIconView.imageTintList = ColorStateList.valueOf(itemColor)
    }

    // Set description
    fun setSbsTableViewDescription(str: String?) {
        description = str
    }

    // Set left icon
    fun setSbsTableViewIconLeft(str: String?) {
        leftIconName = str
    }

    // Set right icon
    fun setSbsTableViewIconRight(str: String?) {
        rightIconName = str
    }

    // Set style
    fun setSbsTableViewStyle(str: String?) {
        style = str
    }

    // Set subtitle
    fun setSbsTableViewSubtitle(str: String?) {
        subtitle = str
    }

    // set title
    fun setSbsTableViewTitle(str: String?) {
        title = str
    }

    // set style
    fun setStyle(value: String?) {
        // Hiding first means switching from a fuller style, such as threeLine, to oneLine removes
        // the views the earlier style showed.
        hideAllViews()
        value?.let {
            // Each branch shows a text part, optional icons and an optional subtitle margin; for
            // "twoLineLeftIcon", the title and subtitle appear only if non-empty, and the left
            // icon appears only if its name is non-empty.
            when (it) {
                "oneLine" -> {
                    showTitle()
                }
                "twoLine" -> {
                    showTitleAndSubtitle()
                }
                "threeLine" -> {
                    showTitleSubtitleDescription()
                }
                "oneLineLeftIcon" -> {
                    showTitle()
                    showLeftIcon()
                }
                "twoLineLeftIcon" -> {
                    showTitleAndSubtitle()
                    showLeftIcon()
                }
                "threeLineLeftIcon" -> {
                    showTitleSubtitleDescription()
                    showLeftIcon()
                }
                "oneLineLeftAvatar" -> {
                    showTitle()
                    showLeftAvatar()
                }
                "twoLineLeftAvatar" -> {
                    showTitleAndSubtitle()
                    showLeftAvatar()
                }
                "threeLineLeftAvatar" -> {
                    showTitleSubtitleDescription()
                    showLeftAvatar()
                }
                "oneLineLeftAvatarAndRightIcon" -> {
                    showTitle()
                    showLeftAvatar()
                    showRightIcon()
                }
                "twoLineLeftAvatarAndRightIcon" -> {
                    showTitleAndSubtitle()
                    showLeftAvatar()
                    showRightIcon()
                }
                "threeLineLeftAvatarAndRightIcon" -> {
                    showTitleSubtitleDescription()
                    showLeftAvatar()
                    showRightIcon()
                }
                "oneLineLeftAndRightIcon" -> {
                    showTitle()
                    showLeftIcon()
                    showRightIcon()
                }

                "twoLineLeftAndRightIcon" -> {
                    showTitleAndSubtitle()
                    showLeftIcon()
                    showRightIcon()
                }
                "threeLineLeftAndRightIcon" -> {
                    showTitleSubtitleDescription()
                    showLeftIcon()
                    showRightIcon()
                }
                "oneLineRightIcon" -> {
                    showTitle()
                    showRightIcon()
                }
                "twoLineRightIcon" -> {
                    showTitleAndSubtitle()
                    showRightIcon()
                }
                "threeLineRightIcon" -> {
                    showTitleSubtitleDescription()
                    showRightIcon()
                }
                "twoLineWithVspace" -> {
                    showTitleAndSubtitle()
                    // The margin is added after the subtitle is shown; hideAllViews does not reset
                    // it.
                    applySubtitleTopMargin()
                }
                "threeLineWithVspace" -> {
                    showTitleSubtitleDescription()
                    applySubtitleTopMargin()
                }
                "twoLineLeftIconWithVspace" -> {
                    showTitleAndSubtitle()
                    showLeftIcon()
                    applySubtitleTopMargin()
                }
                "threeLineLeftIconWithVspace" -> {
                    showTitleSubtitleDescription()
                    showLeftIcon()
                    applySubtitleTopMargin()
                }
                "twoLineRightIconWithVspace" -> {
                    showTitleAndSubtitle()
                    showRightIcon()
                    applySubtitleTopMargin()
                }
                "threeLineRightIconWithVspace" -> {
                    showTitleSubtitleDescription()
                    showRightIcon()
                    applySubtitleTopMargin()
                }
                "twoLineLeftAndRightIconWithVspace" -> {
                    showTitleAndSubtitle()
                    showLeftIcon()
                    showRightIcon()
                    applySubtitleTopMargin()
                }
                "threeLineLeftAndRightIconWithVspace" -> {
                    showTitleSubtitleDescription()
                    showLeftIcon()
                    showRightIcon()
                    applySubtitleTopMargin()
                }
            }
        }
        // Reapplies the enabled state through setEnabled, which also retints the right icon and,
        // after an avatar style, the avatar.
        isEnabled = !disabled

    }

    // Set subtitle alignment
    fun setSubtitleAlignment(value: SBSTextViewAlignment?) {
        subtitleView.setTextAlignment(value ?: SBSTextViewAlignment.LEFT)
    }

    // set subtitle style
    fun setSubtitleStyle(value: SBSTextViewStyle?) {
        subtitleView.setStyle(value?.label ?: SBSTextViewStyle.BODY_REGULAR.label)
    }

    // Set subtitle text
    fun setSubtitleText(subtitle: String?) {
        // Only stores the text; the view updates on the next setStyle or a direct showSubtitle
        // call.
        this.subtitle = subtitle
    }

    // Set subtitle text color
    fun setSubtitleTextColor(color: Int) {
        subtitleView.setSBSTextColor(color)
    }

    // Set title alignment
    fun setTitleAlignment(value: SBSTextViewAlignment?) {
        titleView.setTextAlignment(value ?: SBSTextViewAlignment.LEFT)
    }

    // Set title style
    fun setTitleStyle(value: SBSTextViewStyle?) {
        titleView.setStyle(value?.label ?: SBSTextViewStyle.BODY_REGULAR.label)
    }

    // Set title text
    fun setTitleText(title: String?) {
        // Only stores the text; the view updates on the next setStyle.
        this.title = title
    }

    // Set Title text color
    fun setTitleTextColor(color: Int) {
        titleView.setSBSTextColor(color)
    }

}
