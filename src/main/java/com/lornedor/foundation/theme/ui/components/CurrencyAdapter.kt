/*
 * Adapts a list of currencies for a spinner and shows each currency's name in rows from layout O.
 * buildView fills the shared row; getDropDownView hides image H and sets a content description
 * from string O, while getView makes H visible for the closed view.
 */
package com.lornedor.foundation.theme.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lornedor.foundation.R
import com.lornedor.foundation.theme.ui.models.Currency

class CurrencyAdapter(context: Context, dropdownItems: List<Currency>) :
    ArrayAdapter<Currency>(context, 0, dropdownItems) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun buildView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView

        if (view == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(
                R.layout.O,
                parent,
                false
            )

        }

        // A negative position skips binding and returns the row with whatever text it already
        // holds, which is blank for a new row or old text for a recycled one.
        if (position > -1) {
            val textViewWidget = view!!.findViewById<TextView>(R.id.C0)
            textViewWidget.text = getItem(position)!!.name
        }

        return view!!

    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = buildView(position, convertView, parent)
        view.contentDescription = context.resources.getString(R.string.O)
        (view.findViewById<ImageView>(R.id.H)).visibility = View.GONE
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = buildView(position, convertView, parent)
        (view.findViewById<ImageView>(R.id.H)).visibility = View.VISIBLE
        return view
    }
}
