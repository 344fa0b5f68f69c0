/*
 * Builds a two-line row inside this FrameLayout. The row has a start icon on a card, an optional
 * end icon, a title, a subtitle and a divider. Each child view is found by id on first access and
 * then cached. Each property setter stores its value and then applies it to the matching child; a
 * null start background is the one case that applies nothing. Resource ids are resolved through
 * the view's context when they are set, while setTitle and setSubtitle write raw text to the same
 * views.
 */
package com.lornedor.foundation.uicomponents.view.molecules.twolines

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.lornedor.foundation.R

/**
 * Avatar item view
 *
 * @constructor Create empty Avatar item protected constructor
 */
@Suppress("UnnecessaryVariable")
class AvatarItem protected constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Start image view
     */
    private val startImageView by lazy { findViewById<CardView>(R.id.w0) }

    /**
     * Ic start image view
     */
    private val icStartImageView by lazy { findViewById<ImageView>(R.id.F) }

    /**
     * End image view
     */
    private val endImageView by lazy { findViewById<ImageView>(R.id.s) }

    /**
     * Title View
     */
    val titleView by lazy { findViewById<AppCompatTextView>(R.id.D0) }

    /**
     * Subtitle View
     */
    private val subtitleView by lazy { findViewById<AppCompatTextView>(R.id.A0) }

    /**
     * Divider
     */
    private val divider by lazy { findViewById<View>(R.id.M) }

    /**
     * Start image resource
     */
    var startImageResource: Int? = null
        set(@DrawableRes value) {
            // A null value hides the whole start card, not just the icon, and the icon keeps its
            // previous drawable until a new id is set.
            field = value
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
        set(@ColorRes value) {
            field = value
            if (value != null) {
                // The color id is resolved to a color int once, here, and applied as a color
                // filter over the icon drawable.
                icStartImageView.setColorFilter(ContextCompat.getColor(context, value))
            } else {
                // Both the tint list and the color filter are cleared, so no tint remains
                // whichever way it was applied.
                icStartImageView.imageTintList = null
                icStartImageView.clearColorFilter()
            }
        }

    /**
     * Start background image
     */
    var startBackgroundImage: Int? = null
        set(@ColorRes value) {
            field = value
            // A null value leaves the card's current background color unchanged, since there is no
            // else branch.
            if (value != null) {
                startImageView.setCardBackgroundColor(ContextCompat.getColor(context, value))
            }
        }

    /**
     * End image resource
     */
    var endImageResource: Int? = null
        set(@DrawableRes value) {
            field = value
            if (value != null) {
                endImageView.setImageResource(value)
                endImageView.visibility = View.VISIBLE
            } else endImageView.visibility = View.GONE
        }

    /**
     * Title
     */
    var title: Int? = null
        set(@StringRes value) {
            field = value
            // Null clears the text; a non-null id is looked up as a string resource, and getString
            // throws if no such resource exists.
            titleView.text = if (value != null) context.getString(value) else null
        }

    /**
     * Subtitle
     */
    var subtitle: Int? = null
        set(@StringRes value) {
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
     * Set subtitle
     *
     * @param text subtitle text
     */
    fun setSubtitle(text: String) {
        subtitleView.text = text
    }

    /**
     * Set title
     *
     * @param text title text
     */
    fun setTitle(text: String) {
        // This writes the text without updating title, so title may still hold an older string id
        // that no longer matches what is shown.
        titleView.text = text
    }
}
