package com.lornedor.foundation.common.utils.ui

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

object FontUtils {
    /**
     * Resolve sbs font name to android or default to roboto
     */
    fun resolveFontName(name: String): String {
        var name = name
        // Every input name maps to "roboto", whatever was requested.
        name = when (name) {
            "roboto" -> name
            else -> "roboto"
        }
        return name
    }

    /**
     * Resolve the typeface to the specified name as sbs font
     */
    fun loadTypeface(name: String, context: Context): Typeface? {
        // This lookup returns 0 when the app has no font resource named "roboto".
        val fontfamily = context.resources.getIdentifier(resolveFontName(name), "font", context.packageName)
        return ResourcesCompat.getFont(context, fontfamily)
    }
}
