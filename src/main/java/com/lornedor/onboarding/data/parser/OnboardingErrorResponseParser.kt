/*
 * Adapts SBCPResponseParser to onboarding errors: parseError pulls a code from a feedbacks array
 * and getErrorParameters narrows parameters to a product name.
 */
package com.lornedor.onboarding.data.parser

import com.lornedor.foundation.common.network.SBCPResponseParser
import org.json.JSONException
import org.json.JSONObject

class OnboardingErrorResponseParser : SBCPResponseParser() {

    companion object {
        private var instance: OnboardingErrorResponseParser? = null
        /**
         * Creates the parser on first call and returns that same object afterwards.
         */
        fun getInstance(): OnboardingErrorResponseParser {
            return instance ?: OnboardingErrorResponseParser().also { instance = it }
        }
    }

    override fun parseError(errorResponse: JSONObject): String? {
        // Missing feedbacks gives null; a non-array or empty feedbacks gives "unknown_error".
        if (!errorResponse.has("feedbacks")) return null

        val feedbacks = errorResponse.optJSONArray("feedbacks") ?: return "unknown_error"
        val firstFeedback = feedbacks.optJSONObject(0) ?: return "unknown_error"
        val parameters = firstFeedback.optJSONArray("parameters")

        // Returns the value of the first parameter whose code is "code", e.g.
        // {code:"code",value:"E1"} gives "E1"; otherwise "unknown_error".
        return parameters
            ?.let { params -> (0 until params.length()).map { params.optJSONObject(it) } }
            ?.firstOrNull { it.optString("code") == "code" }
            ?.optString("value")
            ?: "unknown_error"
    }

    @Throws(JSONException::class)
    override fun getErrorParameters(jsonObject: JSONObject): Array<Any?>? {
        // Any parameter carrying product_name replaces the whole array with that one name.
        val parameters = super.getErrorParameters(jsonObject)
        if (parameters != null) {
            for (parameter in parameters) {
                if (parameter is JSONObject && parameter.has("product_name")) {
                    return arrayOf(parameter.optString("product_name"))
                }
            }
        }
        return parameters
    }
}
