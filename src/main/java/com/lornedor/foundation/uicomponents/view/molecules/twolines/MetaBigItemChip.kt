/*
 * Shows a title, a subtitle, an optional icon and a chip inside a FrameLayout. Each child view is
 * found by id the first time it is used. The String properties keep their value and copy it into
 * the matching view. The icon property also shows or hides its view. The resource-id setters write
 * text to the views directly and leave the stored properties unchanged.
 */
package com.lornedor.foundation.uicomponents.view.molecules.twolines

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.chip.Chip
import com.lornedor.foundation.R

class MetaBigItemChip protected constructor() : FrameLayout(null) {

    /**
     * The lazy lookup is cached after the first use, so the layout must already contain this id
     * when a setter first runs.
     */
    val titleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.title) }
    private val subtitleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.subtitle) }
    val iconView: ImageView by lazy { findViewById<ImageView>(R.id.icon) }
    val chipView: Chip by lazy { findViewById<Chip>(R.id.chip) }

    var title: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    var subtitle: String? = null
        set(value) {
            field = value
            subtitleView.text = value
        }

    var chip: String? = null
        set(value) {
            field = value
            chipView.text = value
        }

    private val layoutRes
        get() = R.layout.meta_big_item_chip

    /**
     * Null hides the icon with GONE, so it takes no space. A drawable resource id shows it and
     * loads that image.
     */
    var icon: Int? = null
        set(icon) {
            field = icon
            if (icon != null) {
                iconView.visibility = View.VISIBLE
                iconView.setImageResource(icon)
            } else
                iconView.visibility = View.GONE
        }

    /**
     * Writes the localized text to the view only. The title property keeps whatever String it held
     * before.
     */
    fun setTitle(@StringRes intRes: Int) =
        titleView.setText(intRes)

    fun setSubtitle(@StringRes intRes: Int) =
        subtitleView.setText(intRes)

    fun setChip(@StringRes intRes: Int) =
        chipView.setText(intRes)
}
