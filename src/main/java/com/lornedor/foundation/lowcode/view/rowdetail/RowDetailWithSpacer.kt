/*
 * Leaves spaceSize pixels below each row and paints one shared gradient drawable behind every
 * visible child, so each row sits on its own background with an unpainted gap beneath it.
 */
package com.lornedor.foundation.lowcode.view.rowdetail

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RowDetailWithSpacer(private val spaceSize: Int, private val gradiantDrawable: GradientDrawable) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spaceSize
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val left = child.left
            val top = child.top
            val right = child.right
            val bottom = child.bottom
            // One drawable serves all rows: its bounds are reset to the child's own box before
            // each draw, which excludes the bottom offset, so the gap stays clear.
            gradiantDrawable.setBounds(left, top, right, bottom)
            gradiantDrawable.draw(c)
        }
    }
}
