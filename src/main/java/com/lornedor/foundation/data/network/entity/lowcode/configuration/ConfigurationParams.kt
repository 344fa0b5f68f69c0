/*
 * Bundles an Android Context, a CDN base URL, three Int settings and an optional
 * DefaultImageConfig into one value that is compared field by field.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

import android.content.Context

class ConfigurationParams(
    val context: Context,
    val cdnBaseUrl: String,
    val themeConfig: Int,
    val iconConfig: Int,
    val defaultConfig: Int,
    val defaultImageConfig: DefaultImageConfig?
) {

    /**
     * context and defaultImageConfig are compared with their own equals. DefaultImageConfig does
     * not override it, so two params match only when they share the same image-config instance or
     * both hold null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigurationParams) return false
        if (context != other.context) return false
        if (cdnBaseUrl != other.cdnBaseUrl) return false
        if (themeConfig != other.themeConfig) return false
        if (iconConfig != other.iconConfig) return false
        if (defaultConfig != other.defaultConfig) return false
        if (defaultImageConfig != other.defaultImageConfig) return false
        return true
    }

    /**
     * A null defaultImageConfig adds 0, and each multiplication by 31 wraps around within Int on
     * overflow.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + cdnBaseUrl.hashCode()
        result = 31 * result + themeConfig.hashCode()
        result = 31 * result + iconConfig.hashCode()
        result = 31 * result + defaultConfig.hashCode()
        result = 31 * result + (defaultImageConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ConfigurationParams(context=$context, cdnBaseUrl=$cdnBaseUrl, themeConfig=$themeConfig, iconConfig=$iconConfig, defaultConfig=$defaultConfig, defaultImageConfig=$defaultImageConfig)"
    }
}
