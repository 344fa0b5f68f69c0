/*
 * Adapts form choices for a spinner and shows each choice's text after passing it through
 * LocalizationUtils. buildView calls resolveString on choice_text and, when the result is empty,
 * shows the raw choice_text instead. Dropdown rows hide image H and get a content description from
 * string O. The closed view shows H tinted with the theme's secondary color, so themeColors must
 * be non-null whenever getView runs.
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
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.formgenerator.data.model.Choice

class DropdownAdapter(
    context: Context,
    dropdownItems: List<Choice>,
    private val config : SBSFoundationPackageConfig
) : ArrayAdapter<Choice>(context, 0, dropdownItems) {

    fun buildView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view : View? = convertView

        if (view == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(
                R.layout.O,
                parent,
                false
            )
        }

        // Only non-negative positions are bound, and choice_text must be non-null there or the !!
        // throws.
        if (position > -1) {
            val strValue =  LocalizationUtils.resolveString(
                getItem(position)!!.choice_text!!, context, this.config
            )
            // An empty result shows the raw choice_text; otherwise resolveString is called a
            // second time to get the displayed text.
            if (strValue == ""){
                val textViewWidget = view!!.findViewById<TextView>(R.id.C0)
                textViewWidget.text = getItem(position)!!.choice_text
            } else {
                val textViewWidget = view!!.findViewById<TextView>(R.id.C0)
                textViewWidget.text = LocalizationUtils.resolveString(
                    getItem(position)!!.choice_text!!, context, this.config
                )
            }
        }

        return view!!

    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = buildView(position, convertView, parent)
        view.contentDescription = context.resources.getString(R.string.O)
        (view.findViewById<ImageView>(R.id.H)).visibility = View.GONE
        return view
    }

    /**
     * themeColors!! throws when the config carries no theme colors.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = buildView(position, convertView, parent)
        (view.findViewById<ImageView>(R.id.H)).visibility = View.VISIBLE
        (view.findViewById<ImageView>(R.id.H)).setColorFilter(this.config.themeColors!!.secondaryColor)
        return view
    }
}
