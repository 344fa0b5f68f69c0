package com.lornedor.foundation.data.network.entity.confirmableoperations

/**
 * Reordering these constants changes their ordinal values.
 */
enum class Endpoint {

    /**
     * Represents the initialization of current confirmable action.
     */
    CONFIRMABLE_ACTION,

    /**
     * Represents the public key upload.
     */
    UPLOAD_PUBLIC_KEY,

    /**
     * Represents obtaining push otp.
     */
    OBTAIN_PUSH_OTP,

    REMOVE_CONFIRMATION_DEVICE,

    ENABLE_DEVICE,

    VALIDATE_KEYS
}
