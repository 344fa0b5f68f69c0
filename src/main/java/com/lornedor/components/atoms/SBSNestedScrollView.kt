package com.lornedor.components.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

open class SBSNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    override fun measureChildWithMargins(
        child: View?,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        // Only a child containing a tagged RecyclerView takes the custom path; every other child
        // gets the default margin-aware measurement.
        val nestedRecyclerView = findNestedRecyclerView(child)
        if (nestedRecyclerView != null) {
            // Requires MarginLayoutParams. Child is non-null here, since the search returns null
            // for a null view.
            val lp = child?.layoutParams as MarginLayoutParams
            // Passed through unchanged, so widthUsed is not subtracted on this path.
            val childWidthMeasureSpec = parentWidthMeasureSpec
            // A child holding a nested RecyclerView gets at most the height left inside the scroll view
            val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                maxOf(0, MeasureSpec.getSize(parentHeightMeasureSpec) - paddingTop - paddingBottom -
                    lp.topMargin - lp.bottomMargin - heightUsed), MeasureSpec.AT_MOST
            )
            // Example: a 600 px scroll view without padding, with topMargin 8 and bottomMargin 16,
            // gives an AT_MOST limit of 576 px.
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        } else {
            super.measureChildWithMargins(
                child,
                parentWidthMeasureSpec,
                widthUsed,
                parentHeightMeasureSpec,
                heightUsed
            )
        }
    }

    /**
     * Depth-first search that returns the first match. A RecyclerView ends the search in its
     * branch, so RecyclerViews nested inside it are never checked.
     */
    private fun findNestedRecyclerView(view: View?): RecyclerView? {
        if (view is RecyclerView) {
            return if (view.tag == "nestedRecyclerView") view
            // You can use any other approach to identify the RecyclerView you want to nest, like using the ViewHolder class, etc.
            else if (view.tag is Array<*> && (view.tag as Array<*>).contains("nestedRecyclerView")) view
            else null
        }
        if (view is ViewGroup) {
            for (i in 0 until (view.childCount)) {
                val nestedRecyclerView = findNestedRecyclerView(view.getChildAt(i))
                if (nestedRecyclerView != null) {
                    return nestedRecyclerView
                }
            }
        }
        return null
    }

    companion object
}
