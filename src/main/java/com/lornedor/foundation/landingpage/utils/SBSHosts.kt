/*
 * Fixed set of host names, each constant carrying its string in hostName; the strings mix hyphen
 * and underscore separators, so comparisons must use them exactly.
 */
package com.lornedor.foundation.landingpage.utils

enum class SBSHosts(val hostName: String) {
    CHANGE_PASSWORD_DONE("change-password"),
    EMAIL_VERIFICATION_DONE("email_verified"),
    FORGOT_PASSWORD_DONE("forgot_pass_done"),
    FORGOT_PASSWORD_EMAIL_VERIFIED("forgot_pass_email_verified"),
    LOGIN("login"),
    OPEN_MAIL("verify_email"),
    CHANGE_MOBILE_NUMBER_DONE("mobile-number-change"),
    CHANGE_SECURITY_QUESTIONS_DONE("security-question-change"),
    CHANGE_EMAIL_DONE("email-change")
}
