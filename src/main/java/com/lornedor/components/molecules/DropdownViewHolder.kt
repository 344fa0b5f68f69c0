/*
 * Caches the label, divider and both icon views of one dropdown row, found once when the row is
 * inflated, so DropdownAdapter can refill recycled rows directly.
 */
package com.lornedor.components.molecules

import android.view.View
import com.lornedor.components.R
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView

class DropdownViewHolder(row: View?) {
    /**
     * Each lookup is cast to a non-null type, so a null row or a layout missing any of these views
     * throws while the holder is built.
     */
    val label: SBSTextView = row?.findViewById<SBSTextView>(R.id.G) as SBSTextView
    val divider: View = row?.findViewById<View>(R.id.n) as View
    val leftIcon: SBSImageView = row?.findViewById<SBSImageView>(R.id.E) as SBSImageView
    val rightIcon: SBSImageView = row?.findViewById<SBSImageView>(R.id.F) as SBSImageView
}
