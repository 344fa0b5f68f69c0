/*
 * Exception holding an error text as its message plus a reason and a type, which the secondary
 * constructor derives from an HTTP error response.
 */
package com.lornedor.foundation.data.network.entity.common.exceptions

import com.lornedor.foundation.data.network.entity.error.SBSFoundationExceptionModel
import okhttp3.ResponseBody

open class SBSFoundationException(error: String, reasonOfError: SBSFoundationExceptionModel.ReasonOfError = SBSFoundationExceptionModel.ReasonOfError.API_ERROR, typeOfError: SBSFoundationExceptionModel.TypeOfError = SBSFoundationExceptionModel.TypeOfError.BUSINESS) : Exception(error) {
    private var reasonOfError: SBSFoundationExceptionModel.ReasonOfError? = reasonOfError
    private var typeOfError: SBSFoundationExceptionModel.TypeOfError? = typeOfError

    /**
     * The model default is computed from the first three arguments before delegating; the body
     * then replaces the primary constructor's API_ERROR and BUSINESS defaults with the model's
     * values.
     */
    constructor(errorBody: ResponseBody?, errorMessage: String, errorCode: Int, model : SBSFoundationExceptionModel = SBSFoundationExceptionMessage.toExceptionModel(errorBody, errorMessage, errorCode)) : this(model.errorDescription) {
        reasonOfError = model.reason
        typeOfError = model.type
    }
}
