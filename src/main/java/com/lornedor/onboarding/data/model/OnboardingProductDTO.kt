/*
 * Maps a Gson product DTO to OnboardingProduct, taking the ID, type and terms flag from attributes
 * and the title, description, image and terms text from one chosen locale entry.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class OnboardingProductDTO(
    @SerializedName("type") val type: String,
    @SerializedName("attributes") val attributes: OnboardingProductAttributesDTO
) {

    fun toProduct(locale: String): OnboardingProduct {
        // Prefers the last entry whose locale equals the requested one, then the last "en" entry,
        // then the first entry. With entries [en, fr] and "de", the en entry wins. first() throws
        // on an empty list.
        val localizedProduct =
            attributes.localeSpecificAttributes.lastOrNull { it.locale.contentEquals(locale) }
                ?: attributes.localeSpecificAttributes.lastOrNull { it.locale.contentEquals("en") }
                ?: attributes.localeSpecificAttributes.first()

        return OnboardingProduct(
            type = type,
            productId = attributes.productId,
            productTitle = localizedProduct.productTitle,
            productType = attributes.productType,
            productDescription = localizedProduct.productDescription,
            productImageUrl = localizedProduct.imageUrl,
            productCharacteristics = attributes.productCharacteristics.map { item -> item.toProductCharacteristic() },
            tcRequired = attributes.isTermsAndConditionRequired,
            tcTitle = localizedProduct.documentationTitle ?: "",
            tcLink = localizedProduct.documentationLink ?: ""
        )
    }
}
