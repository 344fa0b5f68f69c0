/*
 * Shows an item line made of a title, a subtitle and a caption, with a divider line that can be
 * shown or hidden. Child views are found by id the first time each is used. String properties
 * store their value and push it to the matching view. The textBold and captionBold flags share
 * control of the caption's weight, so each setter checks the other flag before it makes the
 * caption normal again.
 */
package com.lornedor.foundation.uicomponents.view.molecules.twolines

import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.lornedor.foundation.R

/**
 * This component represent an item line composed of a title and an optional subtitle.
 * The bold text style can be applied to the title and caption.
 */
open class MetaItem protected constructor() : FrameLayout(null) {

    /**
     * Open so that subclasses can name a different layout resource.
     */
    internal open val layoutRes: Int
        get() = R.layout.meta_item

    protected val titleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.title) }
    protected val subtitleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.subtitle) }
    val captionView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.caption) }
    private val line: View by lazy { findViewById<View>(R.id.line) }

    var title: String? = null
        set(title) {
            field = title
            titleView.text = title
        }

    var subtitle: String? = null
        set(subtitle) {
            field = subtitle
            subtitleView.text = subtitle
        }

    var caption: String? = null
        set(value) {
            field = value
            captionView.text = value
        }

    /**
     * Hiding the line uses INVISIBLE, so it still takes up its space. The getter returns false for
     * both INVISIBLE and GONE.
     */
    var showLine: Boolean
        get() = line.visibility == View.VISIBLE
        set(showLine) {
            line.visibility = if (showLine) View.VISIBLE else View.INVISIBLE
        }

    /**
     * The caption stays bold while either flag is true. For example, with both flags true, setting
     * textBold to false makes the title normal but leaves the caption bold.
     */
    var textBold: Boolean = false
        set(textBold) {
            field = textBold
            if (textBold) {
                titleView.setTypeface(titleView.typeface, Typeface.BOLD)
                // The caption's bold face is built from the title's typeface, so the caption takes
                // on the title's font family.
                captionView.setTypeface(titleView.typeface, Typeface.BOLD)
            } else {
                titleView.setTypeface(Typeface.create(titleView.typeface, Typeface.NORMAL))
                if (!captionBold) {
                    captionView.setTypeface(Typeface.create(titleView.typeface, Typeface.NORMAL))
                }
            }
        }

    /**
     * Turning this off only makes the caption normal when textBold is also false.
     */
    var captionBold: Boolean = false
        set(captionBold) {
            field = captionBold
            if (captionBold) {
                captionView.setTypeface(titleView.typeface, Typeface.BOLD)
            } else if (!textBold) {
                captionView.setTypeface(Typeface.create(titleView.typeface, Typeface.NORMAL))
            }
        }

    /**
     * Sets the view text only and does not update the title property.
     */
    fun setTitle(@StringRes intRes: Int) =
        titleView.setText(intRes)

    fun setSubtitle(@StringRes intRes: Int) =
        subtitleView.setText(intRes)

    fun setCaption(@StringRes intRes: Int) =
        captionView.setText(intRes)

}
