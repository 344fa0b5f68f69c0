package com.lornedor.foundation.common.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import java.io.File
import org.json.JSONObject

object ImageUtils {
    /**
     * Holds whatever setJsonConfig last received; while it is null, every lookup returns null.
     */
    private var jsonConfig: JSONObject? = null

    fun setJsonConfig(json: JSONObject?) {
        jsonConfig = json
    }

    /**
     * Determines if the given file is decodable as an image.
     * @param file The file to check.
     * @return True if the file is decodable as an image, false otherwise.
     */
    private fun isDecodableImage(file: File?): Boolean {
        if (file == null || !file.exists()) return false

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // Ensures no full decoding
        BitmapFactory.decodeFile(file.path, options)

        // decodeFile leaves outWidth and outHeight at -1 when the file cannot be decoded as an
        // image.
        return options.outWidth != -1 && options.outHeight != -1
    }

    /**
     * Retrieves the resource ID of a drawable resource using its name.
     *
     * @param identifier The name of the drawable resource (without extension)
     * @return The resource ID of the drawable, or null if the resource is not found
     */
    fun getDrawableResourceId(identifier: String, context: Context): Int? {
        val resourceId =
            context.resources.getIdentifier(identifier, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has that name.
        return if (resourceId == 0) {
            null
        } else {
            resourceId
        }
    }

    fun lookupString(identifier: String): String? {
        val config = jsonConfig ?: return null
        return if (config.has(identifier)) {
            // Non-string values, such as a number or a nested object, yield null rather than their
            // text.
            config.get(identifier) as? String
        } else {
            null
        }
    }

    /**
     * Converts a file path string to a Drawable object.
     *
     * @param stringPath The file path of the image.
     * @return The corresponding Drawable, or null if the file does not exist or is not a decodable image.
     */
    fun loadDrawableFromPath(stringPath: String): Drawable? {
        val file = File(stringPath)
        // Only the bounds are decoded here, so the file is read twice when valid.
        return if (isDecodableImage(file)) {
            Drawable.createFromPath(file.path)
        } else {
            null
        }
    }
}
