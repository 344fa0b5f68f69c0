/*
 * Builds a panel button by inflating a layout that holds an icon and a text view, then reading
 * iconName, text and disabled from XML. From those it sets the text, the icon drawable, a themed
 * corner radius and a default subhead text style. The child views are looked up lazily, so they
 * must not be touched before the constructor's inflate call has run. An SBSComponentImp created in
 * the constructor supplies the text color that setEnabled reapplies. Enabled state, click
 * listeners and icon style are forwarded to the icon so it follows the panel.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSButtonIcon
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.PanelButtonConfig
import com.lornedor.components.theme.Radius

/**
 *  PanelButton component view based of the structure of the PanelButton component in the design system
 *
 *
 *  @property panelButtonIcon
 *  @property panelButtonText
 *  @property iconName
 *  @property text
 *  @property sizeLevel
 *  @property disabled
 */
class SBSPanelButton : SBSPanel {

    private var iconName: String? = ""
    private var text: String? = ""
    private var sizeLevel: Int = 4
    /**
     * Last style passed to setIconStyle; setEnabled reapplies it after changing the icon's enabled
     * state.
     */
    private var iconStyle: String = "tertiary"
    private val panelButtonIconDelegate = lazy { findViewById<SBSButtonIcon>(R.id.Z) }
    private val panelButtonIcon by panelButtonIconDelegate
    private val panelButtonTextDelegate = lazy{ findViewById<SBSTextView>(R.id.a0)}
    private val panelButtonText by panelButtonTextDelegate
    var disabled: Boolean = false
    /**
     * Created at the end of the constructor; setEnabled reads its activeTextColor, so setEnabled
     * must not run before construction finishes.
     */
    private lateinit var component: SBSComponent

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The component is updated first so activeTextColor already reflects the new state when it
        // is copied to the text.
        component.setEnabled(enabled)
        panelButtonText.setTextColor(component.activeTextColor)
        panelButtonIcon.setEnabled(enabled)
        panelButtonIcon.setStyle(iconStyle)

    }

    fun setIcon(icon: String) {
        panelButtonIcon.setIcon(icon)
    }

    fun setIconStyle(style: String) {
        iconStyle = style
        panelButtonIcon.setStyle(style)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // Forwarded so a tap on the icon reaches the same listener as a tap on the rest of the
        // panel.
        panelButtonIcon.setOnClickListener(l)
    }

    /**
     * Sets the text in the PanelButton
     *
     * @param text The text value you want to set
     */
    fun setText(text: String) {
        panelButtonText.setText(text)
    }

    /**
     * Sets the text color in the PanelButton
     *
     * @param code The color code to set as the text color
     */
    fun setTextColor(code: Int) {
        panelButtonText.setTextColor(code)
    }

    fun setTextStyle(textStyle: String?) {
        // A null style leaves the current text style in place.
        textStyle?.let { panelButtonText.setStyle(it) }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is attached to this view, so the lazy lookups above resolve against the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.s, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SBSComponentStyle, defStyleAttr, 0)

        try {
            // getString yields null when the attribute is absent, which makes the icon lookup
            // below skip.
            iconName = typedArray.getString(R.styleable.SBSComponentStyle_iconName)
            text = typedArray.getString(R.styleable.SBSComponentStyle_text)
            disabled = typedArray.getBoolean(R.styleable.SBSComponentStyle_disabled, false)
        } catch (e: Exception) {
            // On failure the fields not yet read keep their defaults and construction continues.
            Log.e(SBSPanelButton::class.java.simpleName, e.message ?: "$e")
        } finally {
            typedArray.recycle()
        }

        val resources = resources
        component = SBSComponentImp(resources, context, disabled)
        panelButtonText.setText(text)

        iconName?.let {
            // Looks the drawable up by its resource name in the app's own package.
            val icon = resources.getIdentifier(it, "drawable", context.packageName)
            panelButtonIcon.setImageDrawable(AppCompatResources.getDrawable(context, icon))
        }

        // Rounds the panel corners with the radius of the panel button theme config
        runOnNextLayout {
            val radius = Radius.parseRadius(PanelButtonConfig.cornerRadius, 0f)
            // This is resolved against this view after layout; toInt truncates, so a resolved 12.7
            // becomes 12 before dpToPx converts it to pixels.
            val gdRadius = Radius.resolveRadius(this@SBSPanelButton, radius)
                .toInt()
            gd.cornerRadius = gdRadius.dpToPx(context).toFloat()
        }

        // Applied last, so a later setTextStyle call replaces this default.
        panelButtonText.setStyle(SBSTextView.SBSTextViewStyle.SUBHEAD_REGULAR.label)
    }

}
