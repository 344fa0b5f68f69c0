/*
 * Builds a two-line row with a start icon on a card, a title, a subtitle, a divider and a
 * SwitchMaterial. Each child is found by id on first access and then cached. Property setters
 * store the value and forward it to their child. The checked state, enabled state and change
 * listener are all forwarded to the switch, so callers drive the switch only through this view.
 */
package com.lornedor.foundation.uicomponents.view.molecules.twolines

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.android.material.switchmaterial.SwitchMaterial
import com.lornedor.foundation.R

/**
 * Avatar switch item
 *
 * @constructor Create empty Avatar switch item
 */
class AvatarSwitchItem protected constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Start image view
     */
    private val startImageView: CardView by lazy {
        findViewById(R.id.w0)
    }

    /**
     * Ic start image view
     */
    private val icStartImageView: AppCompatImageView by lazy {
        findViewById(R.id.F)
    }

    /**
     * Title View
     */
    private val titleView: AppCompatTextView by lazy { findViewById(R.id.D0) }

    /**
     * Subtitle View
     */
    private val subtitleView: AppCompatTextView by lazy { findViewById(R.id.A0) }

    /**
     * Divider
     */
    private val divider: View by lazy {
        findViewById(R.id.M)
    }

    /**
     * Switch view
     */
    private val switchView: SwitchMaterial by lazy {
        findViewById(R.id.B0)
    }

    /**
     * Start image resource
     */
    var startImageResource: Int? = null
        set(value) {
            // These setters have no resource annotations, so lint does not check the id type; the
            // value goes straight to setImageResource.
            field = value
            // A null value hides the start card, and the icon keeps its last drawable.
            if (value != null) {
                icStartImageView.setImageResource(value)
                // Background
                startImageView.visibility = View.VISIBLE
            } else {
                // Background
                startImageView.visibility = View.GONE
            }
        }

    /**
     * Start tint
     */
    var startTint: Int? = null
        set(value) {
            field = value
            if (value != null) {
                // The color id is resolved to a color int once and applied as a color filter over
                // the icon.
                icStartImageView.setColorFilter(ContextCompat.getColor(context, value))
            } else {
                // Both the tint list and the color filter are cleared, so no tint is left on the
                // icon.
                icStartImageView.imageTintList = null
                icStartImageView.clearColorFilter()
            }
        }

    /**
     * Start background image
     */
    var startBackgroundImage: Int? = null
        set(value) {
            field = value
            // A null value keeps the card's last background color.
            if (value != null) {
                startImageView.setCardBackgroundColor(ContextCompat.getColor(context, value))
            }
        }

    /**
     * Title
     */
    var title: Int? = null
        set(value) {
            field = value
            titleView.text = if (value != null) context.getString(value) else null
        }

    /**
     * Subtitle
     */
    var subtitle: Int? = null
        set(value) {
            field = value
            subtitleView.text = if (value != null) context.getString(value) else null
        }

    /**
     * Show divider
     */
    var showDivider: Boolean = false
        set(value) {
            field = value
            divider.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * This holds only the last value written here; a user tap changes the switch but not this
     * field, so its getter can differ from what is shown.
     */
    var checked: Boolean = false
        set(value) {
            field = value
            // If the state actually changes, setting isChecked fires the listener registered
            // through setOnCheckedChangeListener, so changes made in code reach that listener as
            // well.
            switchView.isChecked = value
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // View.setEnabled does not cascade to child views, so the switch is updated explicitly;
        // the other children keep their own enabled state.
        switchView.isEnabled = enabled
    }

    /**
     * Sets the listener notified when the switch is toggled
     */
    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        // The switch holds one listener, so each call replaces the previous one, and null removes
        // it.
        switchView.setOnCheckedChangeListener(listener)
    }
}
