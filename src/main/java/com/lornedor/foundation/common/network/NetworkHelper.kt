/*
 * Turns Retrofit calls and their outcomes into Result values. safeApiCall runs a call on a given
 * dispatcher and maps any thrown error to a Result.Error with a localization key and, where
 * possible, a parsed ErrorResponse. toResult does the same for a Result already wrapping a
 * Response. Error bodies are read either as raw JSON handed to an SBCPResponseParser, or through
 * Gson straight into ErrorResponse.
 */
package com.lornedor.foundation.common.network

import com.google.gson.GsonBuilder
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.io.InputStreamReader

/**
 * Parses the [errorBody] into an [ErrorResponse] object using [responseParser].
 */
fun parseErrorResponse(
    errorBody: ResponseBody?,
    responseParser: SBCPResponseParser?
): ErrorResponse? {
    if (errorBody == null) return null
    return try {
        val source = errorBody.source() ?: return null
        // Reading the whole stream consumes the body, so a later read of it finds nothing; a body
        // that is not JSON lands in the catch and gives null.
        InputStreamReader(source.inputStream(), Charsets.UTF_8).use { reader ->
            val json = JSONObject(reader.readText())
            // Every parsed field is null when no parser is given; the raw JSON is kept so callers
            // can read keys the parser ignores.
            ErrorResponse(
                errorMessage = responseParser?.parseError(json),
                params = responseParser?.getErrorParameters(json),
                errorCode = responseParser?.getErrorCode(json),
                errorType = responseParser?.getErrorType(json),
                sbsErrorResponse = json,
            )
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Parses the [HttpException] response body into a [ErrorResponse] object using Gson.
 */
fun parseHttpErrorResponse(throwable: HttpException): ErrorResponse? {
    return try {
        val source = throwable.response()?.errorBody()?.source() ?: return null
        // peek reads the buffered body without consuming it, so parseErrorResponse can still read
        // the same body afterwards.
        InputStreamReader(source.peek().inputStream(), Charsets.UTF_8).use { reader ->
            GsonBuilder().create().fromJson(reader, ErrorResponse::class.java)
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Converts the body of a Retrofit [Response] to [JSONObject].
 */
fun responseToJson(response: Response<*>): JSONObject? {
    return try {
        // Works only when the call returns a raw ResponseBody; any other body type makes the cast
        // throw, and the outer catch turns that into null.
        val source = (response.body() as ResponseBody?)?.source() ?: return null

        try {
            InputStreamReader(source.inputStream(), Charsets.UTF_8).use { reader ->
                JSONObject(reader.readText())
            }
        } catch (e: Exception) {
            SBSLogger.logException("NetworkHelper", "Failed to convert response body", e)
            null
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Maps a [Result] wrapping a [Response] to a [Result] holding the JSON body or the parsed error.
 */
fun toResult(response: Result<Any>, responseParser: SBCPResponseParser?): Result<Any> {
    if (response is Result.Error) return response

    // A Success is assumed to hold a Retrofit Response; anything else makes this cast throw.
    val apiResponse = (response as Result.Success<*>).data as Response<*>

    if (apiResponse.isSuccessful()) {
        // A 2xx reply whose body is not JSON becomes an error with the generic key, not an empty
        // success.
        val json = responseToJson(apiResponse) ?: return Result.Error(exception = null, localizationKey = "unknown_error")
        return Result.Success(json)
    } else {
        val errorResponse = parseErrorResponse(apiResponse.errorBody(), responseParser)
        // The key comes from the parser, e.g. a feedback parameter with code error and value
        // bad_iban gives bad_iban.
        return Result.Error(exception = null, localizationKey = errorResponse?.errorMessage, errorResponse = errorResponse)
    }
}

private fun resolveErrorKey(throwable: Throwable): String {
    // UnauthorizedException extends IOException, so it must be tested first or it would get the
    // connection key.
    return when (throwable) {
        is UnauthorizedException -> "invalid_grant"
        is IOException -> "could_not_connect_to_the_server"
        is HttpException -> {
            if (throwable.code() == 401) {
                "invalid_grant"
            } else {
                // Blank messages, and bodies Gson cannot read, fall back to unknown_error.
                parseHttpErrorResponse(throwable)?.errorMessage?.takeIf { it.isNotBlank() }
                    ?: "unknown_error"
            }
        }

        else -> "unknown_error"
    }
}

/**
 * Executes a safe network call, catching exceptions and returning a [Result].
 */
suspend fun <T> safeApiCall(
    dispatcher: CoroutineDispatcher,
    parser: SBCPResponseParser? = com.lornedor.foundation.common.network.DefaultErrorResponseParser.getInstance(),
    apiCall: suspend () -> T?
): Result<T> {
    return withContext(dispatcher) {
        try {
            // A call that answers null (an empty body) gives a Success holding null.
            @Suppress("UNCHECKED_CAST")
            Result.Success(apiCall() as T)
        } catch (throwable: Throwable) {
            SBSLogger.logException("NetworkHelper", "API call failed", throwable)
            // Same order as resolveErrorKey. For HttpException, localizationKey is evaluated
            // before errorResponse: the peek must run before parseErrorResponse consumes the body.
            when (throwable) {
                is UnauthorizedException ->
                    Result.Error(
                        exception = throwable,
                        localizationKey = resolveErrorKey(throwable),
                        errorResponse = ErrorResponse(
                            errorMessage = "invalid_grant",
                            params = null,
                            errorType = SBSErrorUtil.TYPE.SECURITY,
                        ),
                    )
                is IOException ->
                    Result.Error(
                        exception = throwable,
                        localizationKey = resolveErrorKey(throwable),
                        errorResponse = ErrorResponse(
                            errorMessage = resolveErrorKey(throwable),
                            params = null,
                            errorType = SBSErrorUtil.TYPE.NO_INTERNET,
                        ),
                    )
                is HttpException -> Result.Error(
                    exception = throwable,
                    localizationKey = resolveErrorKey(throwable),
                    errorResponse = parseErrorResponse(throwable.response()?.errorBody(), parser),
                )
                else -> Result.Error(exception = null)
            }
        }
    }
}

/**
 * Example: "api" becomes "api/", while "api/" is returned unchanged.
 */
fun String.withTrailingSlash(): String = if (endsWith("/")) this else "$this/"
