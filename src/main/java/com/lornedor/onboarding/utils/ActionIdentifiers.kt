/*
 * Holds compile-time string constants; because const vals are inlined where they are used, any
 * code that uses them must be recompiled after a value changes.
 */
package com.lornedor.onboarding.utils

object ActionIdentifiers {
    const val TERMS_AND_CONDITIONS = "terms_resource"
    const val ACCESS_EXPLAINED = "accessExplained"
    const val SELFIE = "selfie"
    const val DOCUMENT_FRONT = "document_front"
    const val COUNTRY_SELECTION = "country_selection"
    /**
     * Unlike the other values here, this one contains a space.
     */
    const val ID_TYPE_NAVIGATION = "specific type"
    const val DOCUMENT_FACIAL_LIVENESS = "documentFacialLiveness"
    const val DOCUMENT_FACIAL = "documentFacial"
    const val DOCUMENT_LIVENESS = "documentLiveness"
}
