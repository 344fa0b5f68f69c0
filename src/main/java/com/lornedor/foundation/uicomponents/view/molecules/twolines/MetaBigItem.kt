package com.lornedor.foundation.uicomponents.view.molecules.twolines

import com.lornedor.foundation.R

/**
 * [MetaItem] using the big item layout
 *
 * @constructor Create empty Big item
 */
class MetaBigItem : MetaItem() {
    /**
     * Only the layout differs from MetaItem; everything else is inherited.
     */
    override val layoutRes get() = R.layout.H
}
