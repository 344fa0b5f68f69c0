/*
 * Inflates a layout holding a title text view and a RecyclerView, then fills both through
 * setListData. The title gets its text, its style and the component's error color. The list gets a
 * new adapter and a vertical LinearLayoutManager. The inner adapter binds each string to the text
 * view of a row and applies the item style and, when one is set, the option color to the text and
 * its compound drawables.
 */
package com.lornedor.components.molecules

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSTextView

class SBSStaticList constructor(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Both views are looked up only on first access, which comes after init has inflated the
     * layout into this view.
     */
    private val listTitleLazy =
        lazy { findViewById<SBSTextView>(R.id.j1) }
    private val listViewLazy = lazy { findViewById<RecyclerView>(R.id.V) }

    private val listView
        get() = listViewLazy.value

    private val listTitle
        get() = listTitleLazy.value

    private lateinit var component: SBSComponent

    /**
     * While this is null, rows keep whatever color setStyle gives them. A color set later reaches
     * only rows bound after the call.
     */
    private var optionTextColor: Int? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.z, this, true)
        // Supplies errorColor, which setListData gives the title.
        component = SBSComponentImp(resources, context, true)
    }

    /**
     * Each call builds a new adapter over itemList. It also resets the title color to errorColor,
     * so a setTitleTextColor call must come after this one to stay in effect.
     */
    fun setListData(
        title: String,
        itemList: List<String>,
        titleStyle: SBSTextView.SBSTextViewStyle = SBSTextView.SBSTextViewStyle.BODY_REGULAR,
        itemStyle: SBSTextView.SBSTextViewStyle = SBSTextView.SBSTextViewStyle.BODY_REGULAR
    ) {
        listTitle.run {
            setText(title)
            setStyle(titleStyle.label)
            setSBSTextColor(component.errorColor)
        }

        listView.run {
            adapter = CustomStaticListAdapter(context, itemList, itemStyle)
            layoutManager = LinearLayoutManager(context)
        }
    }

    inner class CustomStaticListAdapter(
        private val context: Context,
        listItem: List<String>,
        private val itemStyle: SBSTextView.SBSTextViewStyle,
    ) :
        RecyclerView.Adapter<CustomStaticListAdapter.StaticListViewHolder>() {

        /**
         * Row count and row text both come from this list by position, so index 0 binds the first
         * string.
         */
        private val items: List<String> = listItem

        inner class StaticListViewHolder(item: View) :
            RecyclerView.ViewHolder(item) {
            val textView: SBSTextView = itemView.findViewById(R.id.D)
        }

        override fun onBindViewHolder(holder: StaticListViewHolder, position: Int) {
            holder.textView.run {
                text = items[position]
                contentDescription = items[position]
                setStyle(itemStyle.label)

                // Applied on every bind, so recycled rows pick up the current color.
                optionTextColor?.let {
                    setSBSTextColor(it)
                    tintCompoundDrawables(it)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaticListViewHolder {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.d, parent, false)

            return StaticListViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    // Applies the given color to every compound drawable of the text view
    fun TextView.tintCompoundDrawables(@ColorInt color: Int) {
        // Missing start, top, end or bottom drawables are null and get skipped. SRC_IN paints the
        // color only where the drawable is opaque.
        compoundDrawables.filterNotNull().forEach { drawable ->
            drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    fun setOptionTextColor(@ColorInt color: Int) {
        this.optionTextColor = color
    }

    fun setTitleTextColor(@ColorInt color : Int){
        listTitle.setTextColor(color)
    }

}
