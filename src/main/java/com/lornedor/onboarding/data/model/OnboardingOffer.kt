package com.lornedor.onboarding.data.model

import com.lornedor.components.atoms.SBSCarouselView
import org.json.JSONObject

/**
 * An offer in one locale, shown as a carousel item: the title is the offer title, the subtitle
 * slot carries the image URL and the payload the description.
 */
data class OnboardingOffer(
    val id: String,
    private val locale: String,
    val uid: String,
    val offerTitle: String,
    val offerDescription: String,
    val imageUrl: String?,
    val isTermsAndConditionRequired: Boolean,
    val termsAndConditionTitle: String?,
    val termsAndConditionUrl: String?,
) : SBSCarouselView.SBSCarouselItem {

    val termsAndConditionRequired: Boolean get() = isTermsAndConditionRequired

    fun getLocale(): String = locale

    override fun getIdentifier(): String = uid

    override fun getTitle(): String = offerTitle

    override fun getSubtitle(): String? = imageUrl

    override fun getPayload(): Any? = offerDescription

    override fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("uid", uid)
        put("locale", locale)
        put("title", offerTitle)
        put("description", offerDescription)
        put("image_url", imageUrl)
        put("terms_and_condition_required", isTermsAndConditionRequired)
        put("terms_and_condition_title", termsAndConditionTitle)
        put("terms_and_condition_url", termsAndConditionUrl)
    }
}
