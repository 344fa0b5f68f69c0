/*
 * Reads a JSON error body whose feedbacks array holds feedback objects, each with type, code,
 * source and a parameters list of code/value pairs. Subclasses supply the message key through
 * parseError. The open methods read type and code from the first feedback only. getErrorParameters
 * flattens every feedback into one object.
 */
package com.lornedor.foundation.common.network

import org.json.JSONArray
import org.json.JSONObject

abstract class SBCPResponseParser {

    /**
     * Parse the error message key according to SBP error responses.
     *
     * @param errorResponse the SBP error response
     * @return the error key, null if it cannot be extracted
     */
    abstract fun parseError(errorResponse: JSONObject): String?

    private fun feedbacksToArray(jsonObject: JSONObject): JSONArray {
        // getJSONArray throws when the key is absent, so this is only reached after
        // getErrorParameters checks has.
        val originalFeedback = jsonObject.getJSONArray(ERROR_RESPONSE_KEY)
        val feedbackArray = JSONArray()
        // loop through all feedback
        for (oFIndex in 0 until originalFeedback.length()) {
            val currentFeedback = originalFeedback.optJSONObject(oFIndex)
            val feedbackField: String? = currentFeedback?.optString("source")
            val fFeedBack = JSONObject()

            // loop through the parameters of a feedback
            currentFeedback?.optJSONArray("parameters")?.let { parameters ->
                for (pIndex in 0 until parameters.length()) {
                    val currentParameter = parameters.optJSONObject(pIndex)
                    // A repeated parameter code within one feedback overwrites the earlier value.
                    fFeedBack.put(currentParameter.optString("code"), currentParameter.optString("value"))
                }
                if (fFeedBack.length() > 0) {
                    // Example: source iban with one parameter code error, value x becomes
                    // {"error":"x","field":"iban"}; feedbacks without parameters are dropped.
                    fFeedBack.put("field", feedbackField)
                }
            }

            // add the feedback if contains at least one parameter
            if (fFeedBack.length() > 0) {
                feedbackArray.put(fFeedBack)
            }
        }
        return feedbackArray
    }

    private fun toObjectArray(array: JSONArray): Array<Any?> {
        val objectArray = arrayOfNulls<Any>(array.length())
        for (pos in objectArray.indices) {
            objectArray[pos] = array[pos]
        }
        return objectArray
    }

    open fun getErrorType(jsonObject: JSONObject): SBSErrorUtil.TYPE {
        return if (jsonObject.has(ERROR_RESPONSE_KEY)) {
            val errorType: String? = jsonObject.optJSONArray(ERROR_RESPONSE_KEY)
                ?.opt(0)
                ?.let { it as? JSONObject }
                ?.optString("type")

            // A missing or unmatched type string falls back to UNKNOWN.
            SBSErrorUtil.TYPE.fromValue(errorType ?: "") ?: SBSErrorUtil.TYPE.UNKNOWN
        } else {
            SBSErrorUtil.TYPE.UNKNOWN
        }
    }

    open fun getErrorCode(jsonObject: JSONObject): String? {
        // Null when feedbacks is absent or its first entry is not an object.
        val errorCode = jsonObject.optJSONArray(ERROR_RESPONSE_KEY)
            ?.optJSONObject(0)
            ?.optString("code")

        return errorCode
    }

    open fun getErrorParameters(jsonObject: JSONObject): Array<Any?>? {
        if (jsonObject.has(ERROR_RESPONSE_KEY)) {
            val feedbackArray = this.feedbacksToArray(jsonObject)
            return toObjectArray(feedbackArray)
        }
        return null
    }

    companion object {
        private const val ERROR_RESPONSE_KEY = "feedbacks"
    }
}
