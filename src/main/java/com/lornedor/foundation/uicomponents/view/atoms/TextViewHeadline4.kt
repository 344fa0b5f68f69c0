/*
 * A headline text view styled by whatever appearance resource the caller passes in.
 */
package com.lornedor.foundation.uicomponents.view.atoms

import android.content.Context
import android.util.AttributeSet

/**
 * JvmOverloads has nothing to expand, because no parameter has a default value.
 */
class TextViewHeadline4 @JvmOverloads constructor(context: Context, attrs: AttributeSet, style: Int) :
    SBSFoundationTextView(context, attrs, style)
