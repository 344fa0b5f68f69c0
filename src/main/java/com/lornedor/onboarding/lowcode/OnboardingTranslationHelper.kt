package com.lornedor.onboarding.lowcode

import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController

/**
 * Error text falls back to the raw key, so a missing translation shows the code itself instead of
 * an empty string.
 */
object OnboardingTranslationHelper {
    /**
     * Get localized error message for a specific error code and part.
     * @param textId The error code
     * @param part The part to retrieve (TITLE or MESSAGE)
     * @param args Optional parameters for message formatting
     * @return The localized error message part, or the textId if not found
     */
    fun getLocalizedError(
        textId: String,
        part: ErrorPart,
        vararg args: Any?
    ): String {
        val map = LocalizationUtils.getErrorMap(
            LowCodeController.PACKAGE.ONBOARDING,
            textId,
            *args
        )
        // The returned map is looked up with the same textId that was requested. A missing entry
        // or a null title or message falls back to textId, so the result is never null.
        val entry = map[textId]
        return when (part) {
            ErrorPart.TITLE -> entry?.first
            ErrorPart.MESSAGE -> entry?.second
        } ?: textId
    }

    /**
     * Helper enum to specify which part of the error to get.
     */
    enum class ErrorPart {
        TITLE, MESSAGE
    }

    /**
     * Get localized text for a label or field.
     * @param textId The translation key
     * @param args Optional parameters for formatting
     * @return The localized text
     */
    fun getLocalizedText(
        textId: String,
        vararg args: Any?
    ): String {
        return LocalizationUtils.getLocalizedString(
            LowCodeController.PACKAGE.ONBOARDING,
            textId,
            *args
        )
    }
}
