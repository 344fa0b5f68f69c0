/*
 * Builds a two-line row with a start image shown in a FloatingActionButton, an optional end icon,
 * a title and a subtitle. Each child is found by id on first access and then cached. Each setter
 * stores its value and updates its child immediately, resolving string ids through the view's
 * context. A null image id hides that image, and a null string id clears the text.
 */
package com.lornedor.foundation.uicomponents.view.molecules.twolines

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lornedor.foundation.R

/**
 * Two-line item with a start image and an end image
 *
 * @constructor Create empty Image11 item protected constructor
 */
class Image11Item protected constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Start image view
     */
    private val startImageView by lazy { findViewById<FloatingActionButton>(R.id.w0) }

    /**
     * End image view
     */
    private val endImageView by lazy {
        findViewById<AppCompatImageView>(R.id.s)
    }

    /**
     * Title view
     */
    private val titleView by lazy { findViewById<AppCompatTextView>(R.id.D0) }

    /**
     * Subtitle view
     */
    private val subtitleView by lazy { findViewById<AppCompatTextView>(R.id.A0) }

    /**
     * Separator
     */
    private val separator by lazy { findViewById<View>(R.id.r0) }

    /**
     * Box start image
     */
    private val boxStartImage by lazy { findViewById<CardView>(R.id.e) }

    /**
     * End image resource
     */
    var endImageResource: Int? = null
        set(@DrawableRes value) {
            field = value
            if (value != null) {
                // The end icon becomes visible only when an id is given; a null value hides it but
                // leaves the last drawable loaded.
                endImageView.setImageResource(value)
                endImageView.visibility = View.VISIBLE
            } else endImageView.visibility = View.GONE
        }

    /**
     * Start image resource
     */
    var startImageResource: Int? = null
        set(@DrawableRes value) {
            field = value
            if (value != null) {
                startImageView.setImageResource(value)
                // Visibility is toggled on the button itself, so hiding it removes the button's
                // background along with the icon.
                startImageView.visibility = View.VISIBLE
            } else startImageView.visibility = View.GONE
        }

    /**
     * Subtitle
     */
    var subtitle: Int? = null
        set(@StringRes value) {
            field = value
            // Null clears the subtitle; a non-null id must name an existing string resource, or
            // getString throws.
            subtitleView.text = if (value != null) context.getString(value) else null
        }

    /**
     * Title
     */
    var title: Int? = null
        set(@StringRes value) {
            field = value
            // The title follows the same rule: null clears the text, and an unknown id makes
            // getString throw.
            titleView.text = if (value != null) context.getString(value) else null
        }
}
