/*
 * Decodes the middle segment of a dot-separated token into a JSONObject, without checking any
 * signature, and returns null on any failure.
 */
package com.lornedor.foundation.common.utils.json

import android.util.Base64

import com.lornedor.foundation.common.utils.SBSLogger

import org.json.JSONObject

import kotlin.text.Charsets
import kotlin.text.Regex

object JWTUtils {
    private fun decodeBase64(strEncoded: String): String {
        return Base64.decode(strEncoded, Base64.URL_SAFE).toString(Charsets.UTF_8)
    }

    fun decodeToken(JWTEncoded: String): JSONObject? {
        return try {
            // For "a.b.c" the payload is "b"; a token with no dot makes split[1] throw, and the
            // catch turns that into null.
            val split = JWTEncoded.split(Regex("\\."))
            JSONObject(decodeBase64(split[1]))
        } catch (e: Exception) {
            SBSLogger.logException("JWTUtils", "Failed to decode token", e)
            null
        }
    }

}
