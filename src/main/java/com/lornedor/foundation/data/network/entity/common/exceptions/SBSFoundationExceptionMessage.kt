/*
 * Maps an HTTP error response to an SBSFoundationExceptionModel of description, reason and type. A
 * missing or unparsable body leaves the status code to decide. Otherwise the first present key
 * among errorMessage, errors and error_description or error gives the description. Only that last
 * branch refines reason and type from the error string, while the first two JSON branches keep the
 * API_ERROR and TECHNICAL defaults.
 */
package com.lornedor.foundation.data.network.entity.common.exceptions

import com.lornedor.foundation.data.network.entity.error.SBSFoundationExceptionModel
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

internal object SBSFoundationExceptionMessage {
    fun toExceptionModel(errorBody: ResponseBody?, errorMessage: String, errorCode: Int): SBSFoundationExceptionModel{
        var errorDescription = ""
        var exceptionReason = SBSFoundationExceptionModel.ReasonOfError.API_ERROR
        var exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
        var jsonObject = JSONObject()
        try {
            // errorBody!! throws on a null body and JSONObject throws on text that is not a JSON
            // object, so both cases land in the catch; string() consumes the body, so it cannot be
            // read again afterwards.
            jsonObject = JSONObject(errorBody!!.string())
        } catch (e: Exception) {
            e.printStackTrace()
            // Missing or non-JSON body: the description is chosen from the status code alone
            if(errorCode in 200..421 || errorCode in 423..499){
                exceptionReason = SBSFoundationExceptionModel.ReasonOfError.ENDPOINT_NOT_FOUND
                exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                errorDescription = "The request endpoint does not exist."
            }
            else{
                exceptionReason = SBSFoundationExceptionModel.ReasonOfError.API_ERROR
                exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                errorDescription = "There seems to be an issue with the server. Please try again later."
            }
            return SBSFoundationExceptionModel(errorDescription, exceptionReason, exceptionType)
        }
        // errorMessage takes precedence even when errors or error are also present.
        if (jsonObject.has("errorMessage")){
            errorDescription = jsonObject.getString("errorMessage")
        } else if (jsonObject.has("errors")){
            val array = jsonObject.getJSONArray("errors")
            // Appends each entry's detail with a trailing "; ", so details a and b give "a; b; ";
            // an entry without detail makes getString throw JSONException out of this method.
            for (i in 0 until array.length() step 1){
                errorDescription = errorDescription.plus(array.getJSONObject(i).getString("detail")+"; ")
            }
        } else {
            // Prefers error_description and falls back to error; when neither key exists, the
            // fallback throws JSONException to the caller.
            val errorJsonKey = try {
                jsonObject.getString("error_description")
            } catch (e: JSONException) {
                jsonObject.getString("error")
            }
            errorDescription = errorJsonKey
            // The reason comes from error even when error_description supplied the text, and
            // matching is exact and case-sensitive, so any unlisted value gives CANT_AUTHENTICATE.
            // Only invalid_grant yields BUSINESS, and only Realm does not exist yields FATAL.
            exceptionReason = when (jsonObject.getString("error")) {
                "unauthorized_client" -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                    SBSFoundationExceptionModel.ReasonOfError.INVALID_CLIENT_CREDENTIALS
                }
                "invalid_request" -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                    SBSFoundationExceptionModel.ReasonOfError.CANT_GET_ACCESS_TOKEN
                }
                "invalid_grant" -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.BUSINESS
                    SBSFoundationExceptionModel.ReasonOfError.INVALID_USER_CREDENTIALS
                }
                "api_error" -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                    SBSFoundationExceptionModel.ReasonOfError.API_ERROR
                }
                "Protocol not found" -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                    SBSFoundationExceptionModel.ReasonOfError.PROTOCOL_NOT_FOUND
                }
                "Realm does not exist" -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.FATAL
                    SBSFoundationExceptionModel.ReasonOfError.REALM_NOT_FOUND
                }
                // When call is done but 404 occurs.
                "HTTP 404 Not Found" -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                    SBSFoundationExceptionModel.ReasonOfError.ENDPOINT_NOT_FOUND
                }
                else -> {
                    exceptionType = SBSFoundationExceptionModel.TypeOfError.TECHNICAL
                    SBSFoundationExceptionModel.ReasonOfError.CANT_AUTHENTICATE
                }
            }
        }
        return SBSFoundationExceptionModel(errorDescription, exceptionReason, exceptionType)
    }
}
