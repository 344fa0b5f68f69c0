/*
 * Shows a list of text options as dropdown rows, each with optional left and right icons looked up
 * by drawable resource name and tinted with one shared color. getView either inflates a row or
 * reuses a recycled one through the DropdownViewHolder kept in its tag. It then fills in the
 * label, icons and divider from the values given to the constructor.
 */
package com.lornedor.components.molecules

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.content.res.AppCompatResources
import com.lornedor.components.R

/**
 * iconLeft and iconRight are drawable resource names used for every row; when a name is null or
 * empty, that icon view is left as it is.
 */
class DropdownAdapter(
    private val options: List<CharSequence>,
    private val iconLeft: String?,
    private val iconRight: String?,
    private val iconColor: Int
) : BaseAdapter() {

    override fun getCount(): Int {
        return options.size
    }

    override fun getItem(position: Int): Any {
        return options[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        val dropdownViewHolder: DropdownViewHolder

        // A null convertView means no row can be recycled, so a new one is inflated and its holder
        // stored in the tag for later reuse.
        if (convertView == null) {
            row = LayoutInflater.from(parent.context).inflate(R.layout.b, null)
            dropdownViewHolder = DropdownViewHolder(row)
            row.tag = dropdownViewHolder
        } else {
            dropdownViewHolder = convertView.tag as DropdownViewHolder
        }

        dropdownViewHolder.label.text = options[position]

        // The name is turned into a resource id within the app's package at runtime, and this
        // lookup repeats each time a row is bound.
        iconLeft?.let {
            if (it.isNotEmpty()) {
                dropdownViewHolder.leftIcon.visibility = View.VISIBLE
                dropdownViewHolder.leftIcon.setImageDrawable(
                    AppCompatResources.getDrawable(
                        parent.context,
                        parent.context.resources.getIdentifier(
                            it,
                            "drawable",
                            parent.context.packageName
                        )
                    )
                )
                // The tint applies iconColor to the drawable for every view state.
                dropdownViewHolder.leftIcon.imageTintList = ColorStateList.valueOf(iconColor)
            }
        }

        iconRight?.let {
            if (it.isNotEmpty()) {
                dropdownViewHolder.rightIcon.visibility = View.VISIBLE
                dropdownViewHolder.rightIcon.setImageDrawable(
                    AppCompatResources.getDrawable(
                        parent.context,
                        parent.context.resources.getIdentifier(
                            it,
                            "drawable",
                            parent.context.packageName
                        )
                    )
                )
                dropdownViewHolder.rightIcon.imageTintList = ColorStateList.valueOf(iconColor)
            }
        }

        // The divider appears under every row except the last. With 4 options, position 3 hides it
        // because 4 == 3 + 1.
        if (options.size != position + 1)
            dropdownViewHolder.divider.visibility = View.VISIBLE
        else
            dropdownViewHolder.divider.visibility = View.GONE
        // Row is non-null here: it is either the recycled convertView or the newly inflated view.
        return row!!
    }

}
