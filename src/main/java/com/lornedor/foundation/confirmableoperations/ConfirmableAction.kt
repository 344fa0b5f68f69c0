package com.lornedor.foundation.confirmableoperations

/**
 * Configuration enum for a confirmable action, containing HTTP codes and their respective
 * associated model codes
 */
enum class ConfirmableAction(val code: Int) {
    CONFIRMABLE_INVALID_CODE(400),
    CONFIRMABLE_ALREADY_CONFIRMED(404),
    /**
     * Several constants share 409, so a status code alone does not identify one constant.
     */
    CONFIRMABLE_EXPIRED(409),
    CONFIRMABLE_DEFEATED(409),
    CONFIRMABLE_COMPLETED(409),
    CONFIRMABLE_FAILED(409),
    CONFIRMABLE_EXEMPTED(409),
    SUCCESS_WITH_NO_BODY(204);
}
