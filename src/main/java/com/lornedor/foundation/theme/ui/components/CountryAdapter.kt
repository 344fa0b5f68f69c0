/*
 * Adapts countries for a spinner, and both the closed view and the dropdown rows are built by
 * buildView. buildView shows the country name and the flag drawable found from the lowercased
 * country code, and it uses drawable e when no match exists. The two overrides differ only in the
 * visibility of image H: it is shown in the closed view and hidden in dropdown rows. The
 * constructor passes no items, so the adapter starts empty and needs items added before it
 * displays anything.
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
import com.lornedor.foundation.theme.ui.models.Country
import java.util.Locale

class CountryAdapter(context: Context) : ArrayAdapter<Country>(context, 0) {

    fun buildView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(
                R.layout.N,
                parent,
                false
            )!!
        }

        val resources = context.resources
        // For example, code "DE" gives flag_de; an imageId of 0 means no drawable has that name
        // and selects the fallback.
        val idCountry = getItem(position)!!.countryCode.lowercase(Locale.ROOT)
        val imageId = resources.getIdentifier(
            "flag_$idCountry",
            "drawable",
            context.packageName
        )
        val countryName = view.findViewById<TextView>(R.id.C0)
        countryName.text = getItem(position)!!.name
        if (imageId != 0) {
            (view.findViewById<View>(R.id.I) as ImageView).setImageResource(imageId)
        } else {
            (view.findViewById<View>(R.id.I) as ImageView).setImageResource(R.drawable.e)
        }

        return view
    }

    /**
     * The visibility of H is set on every call because a recycled convertView may arrive in either
     * state.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = buildView(position, convertView, parent)
        (view.findViewById<ImageView>(R.id.H)).visibility = View.GONE
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = buildView(position, convertView, parent)
        (view.findViewById<ImageView>(R.id.H)).visibility = View.VISIBLE
        return view
    }

}
