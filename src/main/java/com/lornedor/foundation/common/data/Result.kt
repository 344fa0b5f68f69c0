/*
 * Sealed result holding either success data or an error with an optional localization key and
 * server error response.
 */
package com.lornedor.foundation.common.data

import com.lornedor.foundation.data.network.entity.error.ErrorResponse

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(
        val exception: Exception?,
        val localizationKey: String? = null,
        val errorResponse: ErrorResponse? = null
    ) : Result<Nothing>()

    /**
     * Error text shows only the exception, leaving out localizationKey and errorResponse.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}
