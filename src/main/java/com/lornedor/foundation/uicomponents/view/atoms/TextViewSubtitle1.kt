/*
 * A text view with the R.style.e text appearance fixed, leaving context and attrs to the caller.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

import com.lornedor.foundation.R

class TextViewSubtitle1(context: Context, attrs: AttributeSet) :
    SBSFoundationTextView(context, attrs, R.style.e)
