package com.lornedor.foundation.uicomponents.view.molecules.twolines

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lornedor.foundation.R

/**
 * Basic Text Item that have 2 lines composed by a title and a subtitle.
 * If needed an image can be set at the end of the item.
 */
@Suppress("MemberVisibilityCanBePrivate")
class TextItem protected constructor() : FrameLayout(null) {

    /**
     * Views are looked up on first access and then cached, so the layout must be inflated before
     * any setter runs.
     */
    val titleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.title) }
    private val subtitleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.subtitle) }
    private val endImageView: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.end_image) }

    var titleRes: Int? = null
        set(titleRes) {
            field = titleRes
            // The resource is resolved through context.getString, and null clears the text. This
            // and title write the same view, so the last one set is shown while the other field
            // keeps its value.
            titleView.text = titleRes?.let(context::getString)
        }

    var subtitleRes: Int? = null
        set(subtitleRes) {
            field = subtitleRes
            subtitleView.text = subtitleRes?.let(context::getString)
        }

    /**
     * The title and subtitle used for the text item
     */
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

    /**
     * The end image to display at the end of the item
     */
    var endImageResource: Int? = null
        set(endImageResource) {
            field = endImageResource
            // A null resource hides the image with GONE so it takes no space.
            if (endImageResource != null) {
                endImageView.setImageResource(endImageResource)
                endImageView.visibility = View.VISIBLE
            } else
                endImageView.visibility = View.GONE
        }

    /**
     * Set title selectable to enable copy paste
     */
    fun setTitleSelectable(selectable: Boolean) {
        titleView.setTextIsSelectable(selectable)
    }
}
