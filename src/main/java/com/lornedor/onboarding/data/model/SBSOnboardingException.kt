/*
 * Builds an exception from an error response body, keeping the first entry of its errors array;
 * message prefers that entry's detail, then its title, then the constructor text.
 */
package com.lornedor.onboarding.data.model

import com.lornedor.foundation.common.utils.SBSLogger
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class SBSOnboardingException : Exception {
    private var title: String? = null
    private var code: String? = null
    private var detail: String? = null
    private var errorBodyJson: JSONObject? = null

    override val message: String? get() = detail ?: title ?: super.message

    constructor(error: String) : super(error)

    @Throws(JSONException::class)
    constructor(errorBody: ResponseBody?) : this("") {
        var error = JSONObject()
        if (errorBody != null) {
            try {
                // Invalid JSON is logged and leaves error empty, so no fields get set.
                error = JSONObject(errorBody.string())
                errorBodyJson = error
            } catch (e: JSONException) {
                SBSLogger.logException("SBSOnboardingException", "JSONException", e)
            }
        }
        if (error.has("errors")) {
            val errors = error.getJSONArray("errors")
            if (errors.length() > 0) {
                // Title and code must exist here; getString throws JSONException otherwise.
                title = errors.getJSONObject(0).getString("title")
                code = errors.getJSONObject(0).getString("code")
                if (errors.getJSONObject(0).has("detail")) {
                    detail = errors.getJSONObject(0).getString("detail")
                }
            }
        }
    }
}
