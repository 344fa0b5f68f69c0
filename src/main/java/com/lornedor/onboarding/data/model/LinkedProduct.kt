/*
 * Wraps a product from the onboarding response so it can be shown as a carousel item. Each
 * carousel getter picks one locale entry from the product's attributes, and missing text comes
 * back as an empty string.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName
import com.lornedor.components.atoms.SBSCarouselView
import java.util.Locale

/**
 * object to hold onboarding linked product data
 */
data class LinkedProduct(
    /**
     * js: active_workflow_code
     */
    @SerializedName("active_workflow_code")
    val activeWorkflowCode: String,
    /**
     * js: attributes
     */
    @SerializedName("attributes")
    val productAttributes: ProductAttributes,
    /**
     * js: type
     */
    @SerializedName("type")
    val type: String,
): SBSCarouselView.SBSCarouselItem {

    // Prefers the device language, then English, then the first entry
    private fun findLocaleAttributes(): LocaleSpecificAttributes? {
        // Matching is exact on the language code, so an entry stored as "en_US" never matches
        // "en". The result is null only when the list is empty.
        return productAttributes.localeSpecificAttributes.firstOrNull { it.locale == Locale.getDefault().language }
            ?: productAttributes.localeSpecificAttributes.firstOrNull { it.locale == Locale.ENGLISH.language }
            ?: productAttributes.localeSpecificAttributes.firstOrNull()
    }

    /**
     * Gives "" when no locale entry exists or it has no description.
     */
    override fun getPayload(): String {
        return findLocaleAttributes()?.productDescription.orEmpty()
    }

    override fun getIdentifier(): String {
        return productAttributes.productId.orEmpty()
    }

    override fun getTitle(): String {
        return findLocaleAttributes()?.productTitle.orEmpty()
    }

    /**
     * The subtitle carries the image URL, and a missing one stays null rather than becoming "".
     */
    override fun getSubtitle(): String? {
        return findLocaleAttributes()?.imageUrl
    }
}
