/*
 * Describes a foundation error by a text description, a reason from ReasonOfError and a category
 * from TypeOfError, with data-class equality over all three.
 */
package com.lornedor.foundation.data.network.entity.error

data class SBSFoundationExceptionModel (val errorDescription:String,
                                        val reason: ReasonOfError,
                                        val type: TypeOfError){
    enum class ReasonOfError{
        INVALID_USER_CREDENTIALS,
        INVALID_CLIENT_CREDENTIALS,
        PROTOCOL_NOT_FOUND,
        CANT_AUTHENTICATE,
        CANT_AUTHORIZE,
        CANT_GET_ACCESS_TOKEN,
        ENDPOINT_NOT_FOUND,
        UNAUTHORIZED_TOKEN,
        INVALID_CERTIFICATE_PINNING,
        INVALID_HOST,
        NO_CONNECTION,
        TIME_OUT_BACKEND,
        API_ERROR,
        NOT_POSSIBLE_RESET_PASSWORD,
        VERSION_NOT_SUPPORTED,
        REALM_NOT_FOUND,
        WORKFLOW_ERROR
    }

    /**
     * Coarse category of the error, held apart from the specific reason.
     */
    enum class TypeOfError{
        BUSINESS,
        TECHNICAL,
        FATAL
    }
}
