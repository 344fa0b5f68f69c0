package com.lornedor.components.model

import android.graphics.drawable.Drawable

/**
 * showLabel must be assigned before the item reaches an adapter; reading an unset lateinit
 * property throws.
 */
open class AutoCompleteItem {
    /**
     * Show label content
     */
    lateinit var showLabel: String
    /**
     * content description Label content
     */
    var contentDescription: String? = null
    /**
     * filter for the result list focused item
     */
    lateinit var filterLabel: String

    /**
     * Left side icon
     */
    var leftIcon: Drawable? = null

    /**
     * Right side icon
     */
    var rightIcon: Drawable? = null
}
