/*
 * Wraps the loader row of a RecyclerView and shows or hides it; hiding uses GONE, so the row takes
 * no space.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SBSLoaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setLoaderVisible(visibility: Boolean) {
        if (visibility)
            itemView.visibility = View.VISIBLE
        else
            itemView.visibility = View.GONE
    }
}
