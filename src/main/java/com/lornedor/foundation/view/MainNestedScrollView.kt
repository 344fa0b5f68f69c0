package com.lornedor.foundation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/**
 * This class should fixed the issue of duplication of the nested scroll
 * inside a nested scroll. Removing the height of the nested children out of the top/down scrolling is needed
 * to be able to properly scroll the inner.
 */
open class MainNestedScrollView : NestedScrollView {

    companion object {
        /**
         * The inner RecyclerView's tag must equal this string or be an array that contains it.
         */
        private const val RECYCLER_VIEW_TAG = "nestedRecyclerView"
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private fun findNestedRecyclerView(
        view: View?
    ): RecyclerView? {
        // Depth-first search that returns the first tagged RecyclerView. An untagged RecyclerView
        // ends the search on that branch without scanning its children.
        when {
            // 1. Is this View a RecyclerView?
            view is RecyclerView -> {
                // 1.1: Check the tag to verify this is the nested RecyclerView we are looking for
                return when {
                    RECYCLER_VIEW_TAG == view.tag -> view
                    view.tag is Array<*> && (view.tag as Array<*>).contains(RECYCLER_VIEW_TAG) -> view
                    else -> null
                }
            }
            // 2. Is this View a ViewGroup? View can have children to check
            view is ViewGroup -> {
                val viewGroup = view
                // With zero children, getChildAt(0) returns null, the recursion returns null, and
                // the loop ends.
                var index = 0

                var foundView: View? = null
                // 2.1: Iterate through each of its children to check for the nest RecyclerView
                do  {
                    // If we find the view we are looking for on a children call, we break the loop and return.
                    if (foundView != null) break

                    foundView = findNestedRecyclerView(
                        viewGroup.getChildAt(index)
                    )
                    ++index
                } while (index < viewGroup.childCount)

                if (foundView != null) {
                    // The cast always holds, because the recursion returns only RecyclerViews.
                    return foundView as RecyclerView
                }
            }
        }
        return null
    }

    override fun measureChildWithMargins(
        child: View?,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {

        // This search runs on every measure pass for every direct child.
        if (findNestedRecyclerView(child) != null) {

            // Throws if the child's params are not MarginLayoutParams.
            val layoutParams = child?.layoutParams as MarginLayoutParams

            // The child height is capped at the height left inside this view. For example, a 600 px
            // view without padding and margins of 8 and 16 give at most 576 px. The width spec
            // passes through unchanged.
            val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                maxOf(0, MeasureSpec.getSize(parentHeightMeasureSpec) - paddingTop - paddingBottom -
                    layoutParams.topMargin - layoutParams.bottomMargin - heightUsed),
                MeasureSpec.AT_MOST
            )

            child!!.measure(parentWidthMeasureSpec, childHeightMeasureSpec)
        } else {
            super.measureChildWithMargins(
                child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed
            )
        }
    }
}
