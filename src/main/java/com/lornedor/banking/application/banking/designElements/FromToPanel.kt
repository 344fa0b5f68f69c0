/*
 * Shows a transfer summary with a "from" block and a "to" block. Each block has a label, title,
 * subtitle, amount and icon, and the init block inflates them from banking_from_to_panel into this
 * LinearLayout. Callers set it up only through setters, and each setter reaches its view through a
 * lazy findViewById the first time it is used. The text setters also copy their text into the
 * view's content description.
 */
package com.lornedor.banking.application.banking.designElements

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornedor.banking.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils

internal class FromToPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    /**
     * Lazy caching means the first access does the lookup and later accesses reuse that reference.
     * The lookup must therefore come after init has inflated the layout.
     */
    private val fromText by lazy { findViewById<SBSTextView>(R.id.C) }
    private val fromTitleText by lazy { findViewById<SBSTextView>(R.id.B) }
    private val fromSubtitleText by lazy { findViewById<SBSTextView>(R.id.A) }
    private val fromAmountText by lazy { findViewById<SBSTextView>(R.id.y) }
    private val fromIcon by lazy { findViewById<SBSImageView>(R.id.z) }

    private val toText by lazy { findViewById<SBSTextView>(R.id.H) }
    private val toTitleText by lazy { findViewById<SBSTextView>(R.id.G) }
    private val toSubtitleText by lazy { findViewById<SBSTextView>(R.id.F) }
    private val toAmountText by lazy { findViewById<SBSTextView>(R.id.D) }
    private val toIcon by lazy { findViewById<SBSImageView>(R.id.E) }

    private val fromPanelContainer by lazy { findViewById<SBSPanel>(R.id.r) }
    /**
     * This view is public, unlike the other views, so callers can reach the from block's inner
     * layout directly. setFromPanelContentDesc also targets it.
     */
    val fromPanel: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.f) }

    private val toPanelContainer by lazy { findViewById<SBSPanel>(R.id.s) }
    private val toPanel: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.Y) }

    private lateinit var component: SBSComponent

    init {
        // Inflating with this as root attaches the children directly to this layout. That must
        // happen before any lazy property is read, since each one searches these children.
        inflate(context, R.layout.banking_from_to_panel, this)
        val resources = resources
        component = SBSComponentImp(resources, context, true)
        // The width fills the parent and the height wraps the content.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    //From
    fun setFromText(fromLabelText: String) {
        // The visible text and the content description come from the same string, so the locator
        // label matches what is shown. Every text setter below follows this pattern.
        fromText.apply {
            text = fromLabelText
            UniqueLocatorUtils.setContentDescription(this, fromLabelText)
        }
    }

    fun setFromTitleText(string: String) {
        fromTitleText.apply {
            text = string
            UniqueLocatorUtils.setContentDescription(this, string)
        }
    }

    /**
     * The style is passed by name and may be null; it is forwarded to setStyle as is.
     */
    fun setFromTitleTextStyle(style: String?) =
        fromTitleText.setStyle(style)

    fun setFromTitleColor(color: Int) = fromTitleText.setSBSTextColor(color)

    fun setFromSubtitleText(string: String) {
        fromSubtitleText.apply {
            text = string
            UniqueLocatorUtils.setContentDescription(this, string)
        }
    }

    fun setFromSubtitleTextStyle(style: String?) {
        fromSubtitleText.setStyle(style)
    }

    fun setFromSubtitleColor(color: Int) {
        fromSubtitleText.setSBSTextColor(color)
    }

    fun setFromIcon(icon: String) {
        // An empty name returns before anything changes, so the icon keeps its previous
        // visibility, drawable and tint.
        if (icon.isEmpty()) return
        fromIcon?.visibility = VISIBLE
        fromIcon?.setImageDrawable(IconUtils.getIconDrawable(context, icon))
        // Falls back to R.color.banking_icon_tint when the dropdown config gives no border color.
        fromIcon?.setTintColor(DropdownConfig.borderColor ?: R.color.banking_icon_tint)
    }

    fun setFromAmountColor(color: Int) {
        fromAmountText.setSBSTextColor(color)
    }

    fun setFromAmountTextStyle(style: String?) {
        fromAmountText.setStyle(style)
    }

    fun setFromAmountText(string: String) {
        fromAmountText.apply {
            text = string
            UniqueLocatorUtils.setContentDescription(this, string)
        }
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    fun setFromAmountVisibility(visibility: Int) {
        fromAmountText.visibility = visibility
    }

//To

    fun setToText(toLabelText: String) {
        toText.apply {
            text = toLabelText
            UniqueLocatorUtils.setContentDescription(this, toLabelText)
        }
    }

    fun setToTitleText(string: String) {
        toTitleText.apply {
            text = string
            UniqueLocatorUtils.setContentDescription(this, string)
        }
    }

    fun setToTitleTextStyle(style: String?) {
        toTitleText.setStyle(style)
    }

    fun setToTitleColor(color: Int) {
        toTitleText.setSBSTextColor(color)
    }

    fun setToSubTitleText(string: String) {
        toSubtitleText.apply {
            text = string
            UniqueLocatorUtils.setContentDescription(this, string)
        }
    }

    fun setToSubtitleTextStyle(style: String?) {
        toSubtitleText.setStyle(style)
    }

    fun setToSubtitleColor(color: Int) {
        toSubtitleText.setSBSTextColor(color)
    }

    fun setToAmountColor(color: Int) {
        toAmountText.setSBSTextColor(color)
    }

    fun setToAmountTextStyle(style: String?) {
        toAmountText.setStyle(style)
    }

    fun setToAmountText(string: String) {
        toAmountText.apply {
            text = string
            UniqueLocatorUtils.setContentDescription(this, string)
        }
    }

    fun setToAmountVisibility(visibility: Int) {
        toAmountText.visibility = visibility
    }

    fun setToIcon(icon: String, isShow: Boolean) {
        // isShow only takes effect when icon is non-empty. For example, setToIcon("", false)
        // returns early and does not hide an icon that is already visible.
        if (icon.isEmpty()) return
        // GONE also removes the icon's space from the layout, while VISIBLE shows it with the
        // drawable set below.
        toIcon?.visibility = if (isShow) VISIBLE else GONE
        toIcon?.setImageDrawable(
            IconUtils.getIconDrawable(context, icon)
        )
        // Uses the same tint fallback as the from icon.
        toIcon?.setTintColor(DropdownConfig.borderColor ?: R.color.banking_icon_tint)
    }

    fun setFromPanelTheme(string: String) {
        // The theme goes on the SBSPanel that wraps the block, not on its inner ConstraintLayout.
        fromPanelContainer.setStyle(string)
    }

    fun setToPanelTheme(string: String) {
        toPanelContainer.setStyle(string)
    }

    /**
     * Only the title, label and container are set to GONE; the subtitle, amount and icon are not
     * changed here. No method in this class sets these three back to VISIBLE.
     */
    fun hideToDetails() {
        toTitleText.visibility = GONE
        toText.visibility = GONE
        toPanelContainer.visibility = GONE
    }

    fun setFromPanelContentDesc(contentDesc: Int) {
        // contentDesc is a resource id, not literal text, and it is applied to the inner
        // ConstraintLayout rather than to the SBSPanel container.
        UniqueLocatorUtils.setContentDescriptionFromResource(fromPanel, contentDesc)
    }

    fun setToPanelContentDesc(contentDesc: Int) {
        UniqueLocatorUtils.setContentDescriptionFromResource(toPanel, contentDesc)
    }
}
