/*
 * Feeds an auto-complete field with countries, matching the typed text as a case-insensitive
 * substring of each title and showing a flag drawable beside it. The constructor copies the list
 * twice: one copy becomes the adapter's live items, which the filter replaces on every publish,
 * and the other is kept in allCountries as the unfiltered source. When a suggestion is chosen,
 * convertResultToString returns its title and also puts that country's flag into the ImageView
 * passed at construction. A country whose title equals selectNationalityTitle is drawn with
 * caption color and no flag, and it is left out of every non-empty search.
 */
package com.lornedor.foundation.theme.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lornedor.foundation.R
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.theme.ui.models.Country
import java.util.Locale

/**
 * The context parameter is nullable, but context!! throws if it is null, so callers must pass one.
 */
class AutoCompleteCountryAdapter(
    context: Context?,
    countryList: List<Country>,
    imageViewer: ImageView,
    private val selectNationalityTitle: String,
    private val sbsConfig: SBSFoundationPackageConfig
) : ArrayAdapter<Country>(context!!, 0, ArrayList(countryList)) {

    /**
     * The filter reads from this copy, so clear() and addAll() in publishResults never shrink the
     * source that later searches use.
     */
    private var allCountries: List<Country> = ArrayList(countryList)

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val suggestions = mutableListOf<Country>()

            // A null or empty query restores every country, including the selectNationalityTitle
            // entry.
            if (constraint == null || constraint.isEmpty()) {
                suggestions.addAll(allCountries)
            } else {
                // Lowercases with Locale.ROOT and trims every character at or below a space, so "
                // Fr" becomes "fr" and matches "france".
                val filterPattern =
                    constraint.toString().lowercase(Locale.ROOT).trim { it <= ' ' }

                for (country in allCountries) {
                    if (country.title == selectNationalityTitle) {
                        continue
                    }
                    val countryTitle = country.title.lowercase(Locale.ROOT)
                    if (countryTitle.contains(filterPattern)) {
                        suggestions.add(country)
                    }
                }
            }

            results.values = suggestions
            results.count = suggestions.size
            return results
        }

        override fun convertResultToString(resultValue: Any): CharSequence {
            val resources = context!!.resources
            val res = resultValue as Country
            val countryCode = res.countryCode.lowercase(Locale.ROOT)
            // Flags are found by drawable name, so country code "FR" becomes flag_fr;
            // getIdentifier returns 0 when no drawable has that name.
            val flagResourceId = resources.getIdentifier(
                "flag_$countryCode",
                "drawable",
                context.packageName
            )

            // Choosing a suggestion updates the external flag ImageView as well as returning the
            // title text.
            imageViewer.setImageResource(flagResourceId)
            return res.title
        }

        // Replaces the adapter's items with the filtered list and leaves allCountries unchanged.
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            clear()
            @Suppress("UNCHECKED_CAST")
            addAll(results.values as List<Country>)
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.M,
                parent,
                false
            )
        }

        val textView = view!!.findViewById<TextView>(R.id.C0)
        val imageView: ImageView = view.findViewById(R.id.I)
        val country = getItem(position)

        if (country != null) {
            textView.text = country.title

            // The visibility and text color are set in both branches because a recycled row may
            // have been drawn for the other case; theme colors fall back to color resources g and
            // d.
            if (country.title == selectNationalityTitle) {
                imageView.visibility = View.GONE
                textView.setTextColor(
                    this.sbsConfig.themeColors?.captionTextColor ?: ContextCompat.getColor(context, R.color.g)
                )
            } else {
                val flagResourceId = context.resources.getIdentifier(
                    "flag_${getItem(position)!!.countryCode.lowercase(Locale.ROOT)}",
                    "drawable",
                    context.packageName
                )
                textView.setTextColor(
                    this.sbsConfig.themeColors?.bodyTextColor ?: ContextCompat.getColor(context, R.color.d)
                )
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(flagResourceId)
            }
        }

        return view
    }
}
