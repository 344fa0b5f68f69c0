package com.lornedor.foundation.lowcode.view.image

/**
 * Interface implemented by screen data providers that supply image URLs
 * for the Image design element.
 */
interface ImageModelDataProvider {
    /**
     * Returns the image URL for [value], or null when none is available.
     */
    fun resolveImageUrl(value: String?): String?
}
