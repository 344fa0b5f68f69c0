/*
 * Maps symbolic names to translation key strings, with shared labels at the top level and one
 * nested object per screen, read as TranslationKeysHelper.StrongIdScreen.CONTINUE. Names and
 * values often differ, and one value can appear under several names, so search by value before
 * renaming a constant or changing a string. A few members are date patterns or tags rather than
 * keys.
 */
package com.lornedor.onboarding.utils

object TranslationKeysHelper {
    const val NAVIGATE_BACK = "navigateBack"
    const val NAVIGATE_ABORTING = "navigateAbortingOnboarding"
    const val NAVIGATE_ABORTING_TITLE = "navigateAbortingOnboardingTitle"
    const val ONBOARDING_CONFIRM_ABORT_TITLE = "onboardingConfirmAbortTitle"
    const val TERMS_AND_CONDITIONS_STAGE_NAME = "termsAndConditions"
    const val ONBOARDING_CONFIRM_ABORT = "onboardingConfirmAbort"
    // LEGAL ACCEPTANCE
    const val ERROR_MESSAGE = "errorMessage"
    const val ERROR = "error"
    const val ERROR_PAGE_TITLE = "errorPageTitle"
    /**
     * DocumentListScreen.UPDATE_BUTTON has this same value, so both names resolve to one key.
     */
    const val CONTINUE_BUTTON = "continueButton"
    const val CONTINUE_WITHOUT_AGREEMENT = "continueWithoutAgreement"

    const val CONFIRMATION_DIALOG_CANCEL_BUTTON = "confirmationDialogCancelButton"
    /**
     * Same value as OfferAcceptanceExpireScreen.NAVIGATION.
     */
    const val NAVIGATION = "navigation"

    object PendingStagesScreen {
        const val TAG = "PendingStagesScreen"
        const val ONBOARDING_CONTINUE_BTN_LABEL = "onboardingContinueBtnLabel"
    }

    /**
     * Same value as StagesNameHelper.LEGAL_ACCEPTANCE, so one string serves as both a stage name
     * and a translation key.
     */
    const val LEGAL_ACCEPTANCE = "legalAcceptance"

    object PersonalInformationScreen {
        /**
         * Unlike the other TAG values, this one starts with a lowercase letter.
         */
        const val TAG = "personalInformationScreen"
        const val PERSONAL_INFORMATION_FORM = "personalInformationForm"
        const val FIRST_NAME = "firstName"
        const val FIRST_NAME_HELP_TEXT = "firstNameHelpText"
        const val LAST_NAME = "lastName"
        const val DATE_OF_BIRTH = "dateOfBirth"
        const val DATE_OF_BIRTH_HELP_TEXT = "dateOfBirthHelpText"
        const val PHONE_NUMBER = "phoneNumber"
        const val ALTERNATIVE_PHONE_NUMBER = "alternativePhoneNumber"
        const val ADDRESS_LINE1 = "addressLine1"
        const val ADDRESS_LINE2 = "addressLine2"
        const val CITY = "city"
        const val CITY_HELP_TEXT = "cityHelpText"
        const val POSTAL_CODE = "postalCode"
        const val POSTAL_CODE_HELP_TEXT = "postalCodeHelpText"
        const val ADDRESS_ESTATE = "addressEstate"
        const val ADDRESS_COUNTRY = "addressCountry"
        const val SUBMIT_BUTTON = "submitButton"
        /**
         * These two are SimpleDateFormat patterns, not translation keys; API_DATE_FORMAT equals
         * the pattern that DateUtils parses, and in it the quoted 'Z' is a literal letter rather
         * than a zone field.
         */
        const val API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val DATE_FORMAT = "yyyy-MM-dd"
    }

    object StrongIdScreen {
        /**
         * The values use a kyc prefix, not the strong-id wording of the names.
         */
        const val STRONG_ID_SCREEN = "kycScreen"
        const val STRONG_ID_RECONCILIATION_COMPONENT = "kycReconciliationForm"
        const val CONTINUE = "continue"
        const val CORRECT_INFORMATION = "correctInformation"
        const val DATA_CORRECT = "dataCorrect"
    }

    object SDKTranslations {
        const val CORRECT_INFO = "sdkCorrectInformation"
        const val INCORRECT_INFO = "sdkIncorrectInformation"
    }

    object TermsAndConditionsScreen {
        const val TERMS_AND_CONDITIONS_SCREEN = "termsAndConditionsScreen"
        const val FILL_ONBOARDING_TERMS_ACCEPTANCE =
            "fillOnboardingTermsAcceptanceInstruction"
        const val FIELD_DESCRIPTION = "onboardingTermsAcceptanceFieldDescription"
        const val INCOMPLETE_MESSAGE_ERROR_TEXT =
            "onboardingTermsAcceptanceIncompleteMessage"
        const val REFUSED_MESSAGE_ERROR_TEXT = "onboardingTermsAcceptanceRefusedMessage"
        const val REQUIRED_CHECKBOX = "requiredCheckbox"
    }

    object AccessAppScreen {
        const val ACCESS_APP_INSTRUCTIONS_SCREEN = "accessAppInstructionsScreen"
        const val ACCESS_APP_INSTRUCTIONS_TITLE = "accessAppInstructionsTitle"
        /**
         * The _1 and _2 suffixes fit StringUtils: parseIndexSuffix("accessAppInstructionsTitle_2")
         * returns 2, and stripIndexSuffix gives "accessAppInstructionsTitle", which equals
         * ACCESS_APP_INSTRUCTIONS_TITLE.
         */
        const val ACCESS_APP_INSTRUCTIONS_TITLE_1 = "accessAppInstructionsTitle_1"
        const val ACCESS_APP_INSTRUCTIONS_TITLE_2 = "accessAppInstructionsTitle_2"
        const val ACCESS_APP_INSTRUCTIONS_LABEL = "accessAppInstructionsLabel"
        const val ACCESS_APP_INSTRUCTIONS_LABEL_1 = "accessAppInstructionsLabel_1"
        const val ACCESS_APP_INSTRUCTIONS_LABEL_2 = "accessAppInstructionsLabel_2"
        const val CONFIRM_BUTTON = "confirmButton"
    }

    object DocumentListScreen {
        /**
         * These values have no underscore, so parseIndexSuffix returns -1 for them and
         * stripIndexSuffix leaves them unchanged.
         */
        const val TITLE = "index2"
        const val DESCRIPTION = "index3"
        const val DOCUMENT_LIST = "documentsRequest"
        const val UPDATE_BUTTON = "continueButton"
    }

    object OfferAcceptanceExpireScreen {
        const val TAG = "OfferAcceptanceExpireScreen"
        /**
         * The values use a reviewOnboardingDeadLine prefix that does not follow the constant
         * names.
         */
        const val ONBOARDING_OFFER_EXPIRED_TITLE = "reviewOnboardingDeadLineTitle"
        const val ONBOARDING_OFFER_EXPIRED_DESCRIPTION = "reviewOnboardingDeadLineDescription"
        const val ONBOARDING_OFFER_EXPIRED_UPDATE_BTN_LABEL = "reviewOnboardingDeadLineButtonLabel"
        const val NAVIGATION = "navigation"
    }

    object AppDirectorySelector{
        const val TAG = "AppDirectorySelector"
        const val LABEL = "label"
        const val PLACE_HOLDER_SINGLE = "placeholderSingle"
        const val PLACE_HOLDER_MULTIPLE = "placeholderMultiple"
        const val SEARCH_LABEL = "searchLabel"
    }

    /**
     * Shares its name with the Material dialog class but only holds keys; qualify it as
     * TranslationKeysHelper.BottomSheetDialogFragment in files that import that class.
     */
    object BottomSheetDialogFragment {
        const val SELECTION_TITLE = "selectionTitle"
        const val DONE = "done"
        const val CANCEL = "cancel"
        const val SEARCH = "search"
        const val NOT_FOUND_MESSAGE = "notFoundMessage"
        const val NOT_FOUND_INSTRUCTIONS = "notFoundInstructions"
        const val PLACEHOLDER = "placeholder"
    }
}
