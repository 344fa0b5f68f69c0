/*
 * Looks up drawables by resource name: country flags from country or currency codes, and named
 * icons through two JSON maps stored on the object. customIcons is checked before defaultIcons,
 * and a name only counts if a drawable with that name exists in the app package. Both maps must be
 * set before icon lookups, or those lookups return null.
 */
package com.lornedor.foundation.common.utils.ui

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

import com.lornedor.foundation.SBSFoundation

import java.util.Locale

import org.json.JSONObject

object IconUtils {

    var customIcons: JSONObject? = null
    var defaultIcons: JSONObject? = null

    fun getCountryFlag(context: Context, countryCode: String) : Drawable? {
        // For "en-GB" this gives "flag_en-GB", which becomes the resource name "flag_en_gb" below.
        val flagFileName = if (!countryCode.startsWith("flag_")) "flag_${countryCode}" else countryCode
        val identifier = context.resources.getIdentifier(
            flagFileName.lowercase(Locale.ROOT).replace("-", "_"), "drawable", context.packageName
        )
        if(identifier != 0)
            return AppCompatResources.getDrawable(context, identifier);
        return null
    }

    fun getCurrencyIcon(context: Context, currencyCode: String) : Drawable? {
        // Null when the config has no country for the currency code.
        val country = SBSFoundation.instance.getConfig(context).countriesByCurrency[currencyCode]
        country?.let {
            return getCountryFlag(context, it.currencyFlagCode)
        }
        return null

    }

    object Identifiers

    /**
     * Pairs the resource id with its name, or returns null when the map lacks the identifier or no
     * drawable with that name exists.
     */
    private fun resolveIcon(context: Context, identifier: String, icons: JSONObject?): Pair<Int, String>? {
        val iconName = findIconName(identifier, icons) ?: return null
        val iconId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        return if (iconId != 0) Pair(iconId, iconName) else null
    }

    fun findIconName(identifier: String, jsonObject: JSONObject?): String? {
        if (jsonObject == null || !jsonObject.has("icons"))
            return null
        val iconsJsonObject = jsonObject.getJSONObject("icons")
        // With icons {"home":"house"}, "home" maps to "outline_house_24"; an identifier starting
        // with "custom" is returned unchanged as the resource name.
        return when {
            !iconsJsonObject.has(identifier) -> {
                null
            }
            identifier.startsWith("custom") -> {
                identifier
            }
            else -> {
                val name = iconsJsonObject[identifier].toString()
                "outline_${name}_24"
            }
        }
    }

    fun getIconPath(context: Context, identifier: String) : String? {
        val customIconRes = resolveIcon(context, identifier, customIcons)
        if (customIconRes != null) return customIconRes.second
        val defaultIconRes = resolveIcon(context, identifier, defaultIcons)
        if (defaultIconRes != null) return defaultIconRes.second
        return null
    }

    fun getIconDrawable(context: Context, identifier: String) : Drawable? {
        val customIconRes = resolveIcon(context, identifier, customIcons)
        // A custom entry whose drawable loads as null falls through to the default map.
        if (customIconRes != null) {
            val customDrawable = context.getDrawable(customIconRes.first)
            if (customDrawable != null)
                return customDrawable
        }
        val defaultIconRes = resolveIcon(context, identifier, defaultIcons)
        if (defaultIconRes != null) {
            return context.getDrawable(defaultIconRes.first)
        }
        return null
    }
}
