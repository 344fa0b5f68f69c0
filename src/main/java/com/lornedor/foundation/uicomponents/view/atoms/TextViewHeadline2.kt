/*
 * A headline text view; the caller supplies the text appearance style id.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

/**
 * As none of the parameters has a default, only the three-argument constructor is generated.
 */
class TextViewHeadline2 @JvmOverloads constructor(context: Context, attrs: AttributeSet, style: Int) :
    SBSFoundationTextView(context, attrs, style)
