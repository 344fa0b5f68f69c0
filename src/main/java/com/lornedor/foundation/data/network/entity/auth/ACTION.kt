package com.lornedor.foundation.data.network.entity.auth

/**
 * Each constant pairs a server path, an action name and a redirect URI; CHANGE_MOBILE and
 * CHANGE_EMAIL share one path.
 */
enum class ACTION(val path: String, val action: String, val redirectUri: String) {
    CHANGE_PASSWORD("dbs-required-actions", "password-change", "dbs://change-password"),
    CHANGE_MOBILE("dbs-email-required-actions", "mobile-number-change", "dbs://mobile-number-change"),
    CHANGE_EMAIL("dbs-email-required-actions", "email-change", "dbs://email-change"),
    CHANGE_SECURITY_QUESTIONS("dbs-sq-required-actions", "security-questions-change", "dbs://security-question-change")
}
