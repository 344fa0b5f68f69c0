/*
 * Builds a coloured notice panel by inflating a fixed layout into this ConstraintLayout and
 * filling in its children: background, label, optional title, icon, close cross and tertiary
 * button. configure picks colours and icons by PanelType from InfoPanelConfig and falls back to
 * component.errorColor whenever a config value is null. setContent and the small setters then
 * adjust the label, icon, margins or button. Every method finds its child views by id on each
 * call, which works because init has already inflated the layout.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.atoms.SBSTextView.SBSTextViewStyle
import com.lornedor.components.model.TextViewAttributes
import com.lornedor.components.theme.InfoPanelConfig
import com.lornedor.components.theme.ThemeConfig

/**
 * The overloaded constructors let the view be created from code or from XML; init runs for each of
 * them.
 */
class SBSInformationPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Enum type for this Information Panel
     */
    enum class PanelType {
        INFORMATION,
        WARNING,
        ERROR,
        SUCCESS;

        /**
         * fromName compares names ignoring case, so "warning" gives WARNING; a null value becomes
         * the string "null" through toString, matches no entry, and the result is null.
         */
        companion object {
            // Get panel type from value name
            fun fromName(value: String?) = entries.firstOrNull { it.name.equals(value.toString(), true) }
        }
    }

    /**
     * size is a dimension resource id, not pixels; setHorizontalMargin resolves it with
     * getDimension and truncates the result to Int.
     */
    enum class HorizontalMargin(private val label: String, val size: Int) {
        /**
         * NONE uses the same dimension, R.dimen.o, that setHorizontalMargin applies as the top and
         * bottom margin.
         */
        NONE("nome", R.dimen.o),
        SMALL("small", R.dimen.l),
        MEDIUM("medium", R.dimen.m),
        BIG("big", R.dimen.n);

        companion object
    }

    /**
     * component is the source of errorColor, the fallback for every null config colour and the
     * colour of the main label.
     */
    private var component: SBSComponent

    init {
        // Inflating with this as the root attaches the children directly to this view, so
        // findViewById on this reaches them.
        LayoutInflater.from(context).inflate(R.layout.o, this)
        component = SBSComponentImp(resources, context, true)
    }

    /**
     * Only the inner panel is set to GONE; this view stays in the hierarchy, and no method in this
     * class makes the panel visible again.
     */
    private fun hide() {
        val panel = findViewById<SBSPanel>(R.id.y0)
        panel.visibility = View.GONE
    }

    /**
     * Configure method for the Information Panel
     *
     * @param text string content of the panel
     * @param panelType type of the panel, see [PanelType]
     * @param dismissible if the cross button is displayed or not
     * @param buttonText title for the tertiary button
     * @param titleText optional title shown above the text, see [TextViewAttributes]
     */
    fun configure(
        text: String,
        panelType: PanelType?,
        dismissible: Boolean = false,
        buttonText: String = "",
        titleText: TextViewAttributes? = null
    ) {
        val panel = findViewById<SBSPanel>(R.id.y0)
        // A null panelType reaches else and is styled the same as INFORMATION.
        when (panelType) {
            PanelType.INFORMATION -> {
                panel.gd.setColor(InfoPanelConfig.informationBackgroundColor ?: component.errorColor)
            }
            PanelType.SUCCESS -> panel.gd.setColor(InfoPanelConfig.successBackgroundColor ?: component.errorColor)
            PanelType.ERROR -> panel.gd.setColor(InfoPanelConfig.errorBackgroundColor ?: component.errorColor)
            PanelType.WARNING -> panel.gd.setColor(InfoPanelConfig.warningBackgroundColor ?: component.errorColor)
            else -> panel.gd.setColor(InfoPanelConfig.informationBackgroundColor ?: component.errorColor)
        }
        // A zero-width transparent stroke removes any border before the drawable is installed as
        // the panel background.
        panel.gd.setStroke(0, Color.TRANSPARENT)
        panel.background = panel.gd
        // set label
        val label = findViewById<SBSTextView>(R.id.x0)
        val mainTextStyle = SBSTextViewStyle.SUBHEAD_REGULAR.label

        // The main label and the default title colour both use component.errorColor.
        var mainTextcolor: Int = component.errorColor

        label.run {
            this.text = text
            setStyle(mainTextStyle)
            setTextColor(mainTextcolor)
            contentDescription = text
        }
        
        // show the title and center the icon vertically in the panel
        titleText?.let { model ->
            findViewById<SBSTextView>(R.id.A0)?.apply {
                // The title is only touched when titleText is non-null, so a later call without a
                // title leaves an earlier title shown.
                visibility = View.VISIBLE
                setText(model.text)
                setStyle(model.typography)
                // A null model.color falls back to the main label colour.
                setTextColor(model.color ?: mainTextcolor)
                contentDescription = model.accessibilityIdentifier
            }
            findViewById<SBSImageView>(R.id.w0)?.also { icon ->
                findViewById<SBSPanel>(R.id.y0)?.also { panel ->
                    ConstraintSet().apply {
                        // Cloning starts from the panel's current constraints, so applyTo changes
                        // only the icon's vertical links.
                        clone(panel)
                        // 0 is ConstraintSet.PARENT_ID, so linking the top and bottom to the
                        // parent centres the icon vertically.
                        connect(icon.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
                        connect(icon.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
                    }.also {
                        it.applyTo(panel)
                    }
                }
            }
        }
        // initiate the image
        val image = findViewById<SBSImageView>(R.id.w0)
        // The icon follows the same mapping as the background, with null again treated as
        // INFORMATION.
        when (panelType) {
            PanelType.INFORMATION -> {
                image.imageTintList = ColorStateList.valueOf(InfoPanelConfig.informationIconColor ?: component.errorColor)
                image.setImageDrawable(InfoPanelConfig.informationIcon)
            }
            PanelType.ERROR -> {
                image.imageTintList = ColorStateList.valueOf(InfoPanelConfig.errorIconColor ?: component.errorColor)
                image.setImageDrawable(InfoPanelConfig.errorIcon)
            }
            PanelType.WARNING -> {
                image.imageTintList = ColorStateList.valueOf(InfoPanelConfig.warningIconColor ?: component.errorColor)
                image.setImageDrawable(InfoPanelConfig.warningIcon)
            }
            PanelType.SUCCESS -> {
                image.imageTintList = ColorStateList.valueOf(InfoPanelConfig.successIconColor ?: component.errorColor)
                image.setImageDrawable(InfoPanelConfig.successIcon)
            }
            else -> {
                image.imageTintList = ColorStateList.valueOf(InfoPanelConfig.informationIconColor ?: component.errorColor)
                image.setImageDrawable(InfoPanelConfig.informationIcon)
            }
        }
        // check if it's dismissible
        val crossBtn = findViewById<SBSImageView>(R.id.B0)
        crossBtn.contentDescription = "Close"
        // When dismissible is false, the cross keeps whatever visibility and listener earlier
        // calls gave it.
        if (dismissible) {
            crossBtn.imageTintList = ColorStateList.valueOf(ThemeConfig.primaryColor ?: component.errorColor)
            crossBtn.visibility = View.VISIBLE
            crossBtn.setOnClickListener {
                hide()
            }
        }
        // initiate the tertiary button
        val btn = findViewById<SBSButton>(R.id.v0)
        // An empty buttonText leaves the button in its current state rather than hiding it.
        if (buttonText.isNotEmpty()) {
            btn.visibility = View.VISIBLE
            btn.text = buttonText
            btn.contentDescription = buttonText
            btn.setButtonStyle(SBSButton.ButtonStyle.TERTIARY)
        }
    }

    /**
     * Method to set the label text and style, the icon with its color and the horizontal margin
     */
    fun setContent(
        text: String,
        textStyle: String = SBSTextViewStyle.BODY_REGULAR.label,
        icon: Drawable?,
        iconColor: Int?,
        margin: HorizontalMargin? = HorizontalMargin.BIG
    ) {
        // The margin is applied before the label is set; a null margin produces zero side margins.
        setHorizontalMargin(margin)

        val label = findViewById<SBSTextView>(R.id.x0)
        label.run {
            this.text = text
            contentDescription = text
            setStyle(textStyle)
            // The label colour is always component.errorColor, whatever textStyle is passed.
            val textcolor: Int = component.errorColor
            setTextColor(textcolor)
        }
        // A null icon keeps the current drawable and tint, and iconColor is then ignored.
        icon?.let {
            val iconView = findViewById<SBSImageView>(R.id.w0)
            iconView.setImageDrawable(it)
            iconView.imageTintList = ColorStateList.valueOf(iconColor ?: component.errorColor)
        }
    }

    /**
     * Method that allow to set button OnClickListener and the button tag
     * */
    fun setButtonAction(onClickListener: OnClickListener, action: String) {
        // The listener is set first and the tag second, both on the same button, v0.
        setButtonOnClickListener(onClickListener)
        val btn = findViewById<SBSButton>(R.id.v0)
        btn.setButtonTag(action)
    }

    fun setButtonOnClickListener(onClickListener: OnClickListener) {
        val btn = findViewById<SBSButton>(R.id.v0)
        btn.setOnClickListener(onClickListener)
    }

    fun setHorizontalMargin(margin: HorizontalMargin?) {
        val linearLayout = findViewById<LinearLayout>(R.id.z0)
        // Each call builds new LayoutParams and replaces the LinearLayout's existing ones, so any
        // earlier settings are dropped. For BIG, the left and right margins come from R.dimen.n
        // and the top and bottom from R.dimen.o.
        val marginLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        margin?.let { it ->
            marginLayoutParams.setMargins(linearLayout.resources.getDimension(it.size).toInt(),
                linearLayout.resources.getDimension(R.dimen.o).toInt(),
                linearLayout.resources.getDimension(it.size).toInt(),
                linearLayout.resources.getDimension(R.dimen.o).toInt())
        }
        linearLayout.layoutParams = marginLayoutParams
    }

    /**
     * The drawable is passed straight to the icon view; its tint is left unchanged.
     */
    fun  setIconImageDrawable(icon: Drawable?) {
        val imageView = findViewById<SBSImageView>(R.id.w0)
        imageView.setImageDrawable(icon)
    }

    fun setLabelText(text: String) {
        val label = findViewById<SBSTextView>(R.id.x0)
        label.text = text
        // The unqualified contentDescription belongs to this panel, not to the label, so the
        // label's own description is not updated.
        contentDescription = text
    }
}
