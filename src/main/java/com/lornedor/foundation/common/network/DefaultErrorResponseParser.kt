package com.lornedor.foundation.common.network

import org.json.JSONObject

/**
 * Default [SBCPResponseParser] that expects `errorResponse.feedbacks[0].parameters` to contain
 * a parameter with code `"error"`, and extracts its value as the error message key.
 */
class DefaultErrorResponseParser : SBCPResponseParser() {

    /**
     * Returns null when the body has no "feedbacks" key, and "unknown_error" when feedbacks exist
     * but the first one has no parameter with code "error".
     */
    override fun parseError(errorResponse: JSONObject): String? {
        return if (errorResponse.has("feedbacks")) {
            (errorResponse.optJSONArray("feedbacks")
                ?.optJSONObject(0)
                ?.optJSONArray("parameters")
                ?.let { array ->
                    (0 until array.length())
                        .map { array.optJSONObject(it) }
                        .firstOrNull { it.optString("code") == "error" }
                        ?.optString("value")
                })
                ?: "unknown_error"
        } else {
            null
        }
    }

    companion object {
        // Lazily created shared instance.
        private var instance: DefaultErrorResponseParser? = null

        /**
         * Creates the instance on first call and returns the same one afterwards; safeApiCall uses
         * it as its default parser.
         */
        fun getInstance(): DefaultErrorResponseParser {
            if (instance == null) {
                instance = DefaultErrorResponseParser()
            }
            return instance!!
        }
    }
}
