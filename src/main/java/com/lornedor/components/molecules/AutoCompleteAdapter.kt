/*
 * Feeds a replaceable list of AutoCompleteItem entries into an AdapterView. Each row comes from an
 * inflated layout whose views are cached in an AutoCompleteViewHolder stored in the row's tag.
 * setOptions swaps the list and tells observers to redraw, and getCount, getItem and getView all
 * read that same list, so a null list gives zero rows.
 */
package com.lornedor.components.molecules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.lornedor.components.R
import com.lornedor.components.model.AutoCompleteItem

class AutoCompleteAdapter(private val iconColor: Int) : BaseAdapter() {

    /**
     * Null until setOptions is called; reads below use safe calls, so a null list yields a count
     * of 0 and null items.
     */
    private var options: List<AutoCompleteItem>? = null

    fun setOptions(options: List<AutoCompleteItem>?) {
        this.options = options
        // Without this notification an attached list would keep the old count and stale rows.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return options?.let { it.size } ?: 0
    }

    override fun getItem(position: Int): Any? {
        return options?.let { it[position] }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        val dropdownViewHolder: AutoCompleteViewHolder

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // saved in the tag; otherwise the holder already in the tag is reused.
        if (convertView == null) {
            row = LayoutInflater.from(parent.context).inflate(R.layout.b, null)
            dropdownViewHolder = AutoCompleteViewHolder(row)
            row.tag = dropdownViewHolder
        } else {
            dropdownViewHolder = convertView.tag as AutoCompleteViewHolder
        }

        dropdownViewHolder.label.text = options?.get(position)?.showLabel
        row!!.contentDescription = options?.get(position)?.contentDescription
        // A null drawable hides the icon view.
        dropdownViewHolder.leftIcon.visibility = View.GONE
        dropdownViewHolder.rightIcon.visibility = View.GONE
        // Both icons were hidden just above because a recycled row may still carry the previous
        // item's icons; each one is shown again only when this item has a drawable.
        options?.get(position)?.leftIcon.let {
            it?.let {
                dropdownViewHolder.leftIcon.visibility = View.VISIBLE
                dropdownViewHolder.leftIcon.setImageDrawable(it)
            }
        }
        options?.get(position)?.rightIcon.let {
            it?.let {
                dropdownViewHolder.rightIcon.visibility = View.VISIBLE
                dropdownViewHolder.rightIcon.setImageDrawable(it)
            }
        }
        // The divider appears under every row except the last. With 3 options, positions 0 and 1
        // show it, and position 2 hides it because 3 == 2 + 1.
        if (null == options || options!!.size != position + 1)
            dropdownViewHolder.divider.visibility = View.VISIBLE
        else
            dropdownViewHolder.divider.visibility = View.GONE
        return row
    }

}
