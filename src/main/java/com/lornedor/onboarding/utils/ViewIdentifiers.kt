/*
 * Holds view identifier strings; CONTINUE_BUTTON is "continue", the same value as
 * TranslationKeysHelper.StrongIdScreen.CONTINUE.
 */
package com.lornedor.onboarding.utils

object ViewIdentifiers {
    const val ID = "id"
    const val DESCRIPTION = "description"
    const val INFO_LINK = "infoLink"
    const val BANK_REDIRECT_BUTTON = "bankRedirectButton"
    const val DIGILINS_FLOW_BUTTON = "digilinsFlowButton"
    const val LEGAL_ACCEPTANCE_SCREEN = "legalAcceptanceScreen"
    const val DOCUMENT_PREVIEW_SCREEN = "documentPreview"
    const val CONTINUE_BUTTON = "continue"
    const val CAPTURE_BUTTON = "capture"
}
