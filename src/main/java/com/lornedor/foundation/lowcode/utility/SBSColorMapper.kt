/*
 * Converts dotted colour paths such as "black.black" into Android colour ints, using a JSON colour
 * tree supplied through setColorJson. getColor tries the requested path first, then the default
 * entry black.black in the same JSON, and finally a fixed "#222222". resolveColor walks the path
 * one segment at a time and stores its progress in the shared field resolvedValue. matchColorNode
 * handles entries inside the "custom" array. If setColorJson has not been called with a tree,
 * every lookup yields null and getColor returns the fixed grey.
 */
package com.lornedor.foundation.lowcode.utility

import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

object SBSColorMapper {

    /**
     * The whole colour tree. It is replaced only through setColorJson.
     */
    private var colorJson: JSONObject? = null
    /**
     * Holds the current position during a path walk. It is reset to colorJson at the start of each
     * resolveColor call.
     */
    private var resolvedValue: Any? = null

    fun getColor(colorString: String?): Int {

        // Each fallback is tried only if the previous step returned null.
        resolveColor(colorString, DefaultColor.TEXT)?.let { return it }

        resolveFromJson(DefaultColor.TEXT)?.let { return it }


        return Color.parseColor("#222222")
    }

    /**
     * Generic method that attempts to resolve a color.
     */
    private fun resolveColor(colorString: String?, defaultColor: DefaultColor): Int? {
        resolvedValue = colorJson

        if (!colorString.isNullOrBlank()) {

            // Example: "black.black" becomes getJSONObject("black") then getString("black").
            // "custom.brand.custom" loads the "custom" array, and matchColorNode then stores that
            // entry's "custom" string.
            val splitColorPath = colorString.split(".")

            try {

                for (j in splitColorPath.indices) {
                    resolvedValue?.let {
                        // After matchColorNode stores a String, later segments are neither array
                        // nor object, so the rest of the loop does nothing.
                        if (resolvedValue is JSONArray) {
                            if (
                                matchColorNode(
                                    resolvedValue as JSONArray,
                                    splitColorPath,
                                    j
                                )
                            ) return resolveFromJson(defaultColor)
                        } else if (resolvedValue is JSONObject) {
                            resolvedValue = when {
                                splitColorPath[j] == "custom" -> {
                                    (resolvedValue as JSONObject).getJSONArray(
                                        splitColorPath[j]
                                    )
                                }

                                // The final segment is read as a string, and intermediate segments
                                // are read as objects.
                                j + 1 == splitColorPath.size -> {
                                    (resolvedValue as JSONObject).getString(
                                        splitColorPath[j]
                                    )
                                }

                                else -> {
                                    (resolvedValue as JSONObject).getJSONObject(
                                        splitColorPath[j]
                                    )
                                }
                            }
                        }
                    }
                }

            } catch (exception: Exception) {
                // Any missing key, wrong node type or path index out of range ends the walk and
                // falls back to the default colour.
                return resolveFromJson(defaultColor)
            }

            // The walk can end on a String or on an unmatched node. Only a non-blank String is
            // parsed as a colour.
            return resolveFromResolvedValue(defaultColor)
        } else {
            return resolveFromJson(defaultColor)
        }
    }

    // Stores the requested shade of the entry whose "name" matches; true only for an empty array.
    private fun matchColorNode(
        currentValue: JSONArray,
        splitColorPath: List<String>,
        item: Int
    ): Boolean {
        if (currentValue.length() == 0) return true
        // The name comparison is case-sensitive. The segment after the matched name selects the
        // field to read, and if no such segment exists the exception is caught in resolveColor.
        for (i in 0 until currentValue.length()) {
            if (currentValue.getJSONObject(i).getString("name")
                == splitColorPath[item]
            ) {
                resolvedValue =
                    currentValue.getJSONObject(i)
                        .getString(
                            splitColorPath[item + 1]
                        )
                break
            }
        }

        return false
    }

    private fun resolveFromJson(defaultColor: DefaultColor): Int? {
        // Splits the default path into exactly two keys, a node and a field. Missing keys give
        // null instead of throwing.
        val keys = defaultColor.colorValue.split(".")
        colorJson?.let {
            val node = it.optJSONObject(keys[0])
            val value = node?.optString(keys[1])
            if (!value.isNullOrBlank()) return parseHexColor(value)
        }
        return null
    }

    private fun resolveFromResolvedValue(defaultColor: DefaultColor): Int? {
        resolvedValue?.let {
            if (it is String && it.isNotBlank()) {
                // A string that fails to parse returns null here without falling back to JSON, so
                // getColor then tries the default entry itself.
                return parseHexColor(it)
            }
        }
        return resolveFromJson(defaultColor)
    }

    fun setColorJson(colorJson: JSONObject?) {
        this.colorJson = colorJson
    }


    /**
     * Color.parseColor throws on malformed text, and this turns that failure into null.
     */
    private fun parseHexColor(hexColorCode: String): Int? {
        return try {
            Color.parseColor(hexColorCode)
        } catch (e: Exception) {
            null
        }
    }


    enum class DefaultColor(val colorValue: String) {
        TEXT("black.black");
    }
}
