/*
 * Lists the confirmation methods with their wire values. findByValue returns the matching constant
 * and throws NoSuchElementException when none matches.
 */
package com.lornedor.foundation.confirmableoperations

enum class ConfirmableMethod(val value: String) {
    OTP("otp"),
    SMS_OTP("sms_otp"),
    EMAIL("email"),
    PIN("pin"),
    TXPIN("tx_pin"),
    PAYPIN("pay_pin"),
    PUSHOTP("push_otp");

    companion object {
        fun findByValue(findValue: String) = values().first { it.value == findValue }
    }
}
