/*
 * A View with a fixed background colour, set from the R.color.c resource as soon as it is
 * constructed.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.lornedor.foundation.R

/**
 * Only the context plus AttributeSet constructor exists, which matches XML inflation.
 */
class Divider(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    init {
        setBackgroundResource(R.color.c)

    }
}
