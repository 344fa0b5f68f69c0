/*
 * Routes PIN input to the screen's callbacks: each entered value goes to matchAppPin with its
 * attribute and the last reported attempt count, and clearPin calls onForgotPinClicked.
 */
package com.lornedor.foundation.apppin.data

class UnlockAppPinDataProvider(
    private val matchAppPin: (String, String?, Int?) -> Unit,
    private val onForgotPinClicked: (() -> Unit)?,
) : BaseAppPinDataProvider() {

    /**
     * Stays null until onAttemptsChanged reports a count and is passed to matchAppPin unchanged,
     * so the first check may get null.
     */
    private var attempts: Int? = null

    override fun clearPin(): Unit? = onForgotPinClicked?.invoke()

    override fun onAttemptsChanged(attempts: Int): Unit? {
        setAttempts(attempts)
        return Unit
    }

    fun validatePin(identifier: String?, attribute: String?, toString: String) {
        matchAppPin(toString, attribute, attempts)
    }

    override fun setAttribute(identifier: String?, attribute: String?, value: String): Unit? {
        validatePin(identifier, attribute, value)
        return Unit
    }

    fun setAttempts(attempts: Int) {
        this.attempts = attempts
    }
}
