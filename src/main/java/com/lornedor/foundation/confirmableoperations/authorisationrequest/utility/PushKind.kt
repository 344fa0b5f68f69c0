/*
 * Maps each kind of push-confirmed operation to the identifier string it carries, and finds an
 * entry from that string.
 */
package com.lornedor.foundation.confirmableoperations.authorisationrequest.utility

/**
 * Kind strings come in two shapes: service-prefixed names such as
 * "payments-service/Confirmable::PaymentConfirmation" and bare upper-case tokens such as
 * "BLOCK_CARD". A lookup must use the exact string.
 */
enum class PushKind(val kind: String) {
    PUSH_KIND_ADD_ACCOUNT("customer-service/Confirmable::AddAccount"),
    PUSH_KIND_ADD_CARD("customer-service/Confirmable::AddCard"),
    PUSH_KIND_BENEFICIARY_CREATION("payments-service/Confirmable::BeneficiaryCreation"),
    PUSH_KIND_BENEFICIARY_DELETION("payments-service/Confirmable::BeneficiaryDeletion"),
    PUSH_KIND_BLOCK_CARD("BLOCK_CARD"),
    PUSH_KIND_CANCEL_CARD("CANCEL_CARD"),
    PUSH_KIND_ENABLE_DEVICE("confirmable-service/Fos::Confirmable::Action::EnableDevice"),
    PUSH_KIND_KEYCLOAK_BROWSER_LOGIN("KEYCLOAK_BROWSER_LOGIN"),
    PUSH_KIND_KEYCLOAK_REGISTRATION("KEYCLOAK_REGISTRATION"),
    PUSH_KIND_KYC_CONFIRMATION("customer-service/Confirmable::KycConfirmation"),
    PUSH_KIND_LOCK_CARD("LOCK_CARD"),
    PUSH_KIND_ORDER_CHEQUEBOOK("accounts-service/Confirmable::ChequebookRequest"),
    PUSH_KIND_PASSWORD_RESET("auth-service/Keys::Confirmable::PasswordReset"),
    PUSH_KIND_PAYMENT_CANCELLATION_CONFIRMATION("payments-service/Confirmable::PaymentCancellationConfirmation"),
    PUSH_KIND_PAYMENTS_CONFIRMATION("payments-service/Confirmable::PaymentConfirmation"),
    PUSH_KIND_REMOVE_DEVICE("confirmable-service/Fos::Confirmable::Action::RemoveDevice"),
    PUSH_KIND_SHOW_SECRETS("SHOW_SECRETS"),
    PUSH_KIND_CARD_LIMIT("CARD_LIMITS"),
    PUSH_KIND_UNLOCK_CARD("UNLOCK_CARD");

    companion object {
        /**
         * Scans the entries in declaration order for an exact, case-sensitive match. Null or an
         * unknown string returns null. For example, fromValue("CARD_LIMITS") gives
         * PUSH_KIND_CARD_LIMIT, while "CARD_LIMIT" gives null.
         */
        fun fromValue(value: String?) = entries.find { it.kind == value }
    }

}
