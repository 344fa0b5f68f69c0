/*
 * Looks up display strings in JSON tables and fills numbered placeholders. There are two stores.
 * The first is per-package primary and fallback JSONObjects, filled by
 * setPrimaryStrings/setFallbackStrings and read by the package lookups, primary first. The second
 * is the languageConfig of a package config and of the global SBSFoundation config, read by
 * resolveString. The setters must run before the package lookups, or those lookups fall back to
 * the key or null. Package-table text takes {{n}} placeholders via formatPackageArgs, while
 * resolveString output takes {n} via formatPlaceholders.
 */
package com.lornedor.foundation.common.utils.ui

import android.content.Context
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.config.SBSFoundationPackageConfig
import com.lornedor.foundation.lowcode.controller.LowCodeController
import org.json.JSONObject

object LocalizationUtils {

    /**
     * Keyed by package, where a null value acts like no table. Every package lookup reads this map
     * before fallbackStrings.
     */
    private val primaryStrings = mutableMapOf<LowCodeController.PACKAGE, JSONObject?>()
    private val fallbackStrings = mutableMapOf<LowCodeController.PACKAGE, JSONObject?>()

    /**
     * Returns the first hit of: entry string inside section list (package config, then global),
     * the top-level entry in the package languageConfig, the top-level entry in the global one,
     * else the key unchanged. Without list, only the top-level steps run.
     */
    fun resolveString(string: String, context: Context, packageConfig: SBSFoundationPackageConfig, list: String? = null): String {
        // Second level localization, primary then fallback
        lookupString(packageConfig, list, string, context)?.let { return it }

        // Primary top level localization
        packageConfig.languageConfig?.let { if (it.has(string)) return it.getString(string) }

        // Fallback top level localization
        SBSFoundation.getConfig(context).languageConfig.let { if (it.has(string)) return it.getString(string) }

        return string
    }

    fun formatString(string: String, context: Context, packageConfig: SBSFoundationPackageConfig, vararg args: Any?): String {
        // Argument n fills the first {n} in the text, so "{0} of {1}" with 3 and 5 gives "3 of 5".
        return formatPlaceholders(resolveString(string, context, packageConfig), args)
    }

    fun getOptionalLabel(isOptional: Boolean, packageType: LowCodeController.PACKAGE): String {
        return if (isOptional) getLocalizedString(packageType, "label_optional") else ""
    }

    @JvmStatic
    fun getLocalizedString(packageType: LowCodeController.PACKAGE, string: String?, vararg args: Any?): String {
        // Primary
        primaryStrings[packageType]?.let {
            if (it.has(string))
                return formatPackageArgs(packageType, it.getString(string), args)
        }
        // Fallback
        fallbackStrings[packageType]?.let {
            if (it.has(string))
                return formatPackageArgs(packageType, it.getString(string), args)
        }
        // With no match, a null key yields an empty string and any other key is shown as-is.
        return string.orEmpty()
    }

    private fun formatPlaceholders(text: String, args: Array<out Any?>): String {
        var formattedText = text
        args.forEachIndexed { index, arg ->
            print(arg)
            // Null arguments leave their placeholder untouched
            if (arg == null) return@forEachIndexed
            // An array becomes a phrase: [a, b, c] joins to "a, b, c", then the first comma turns
            // into " or", giving "a or b, c".
            val formattedArg = when (arg) {
                is String -> arg
                is Array<*> -> arg.joinToString { it.toString() }.replaceFirstOccurrence(",", " or")
                else -> arg.toString()
            }
            formattedText = formattedText.replaceFirstOccurrence("{$index}", formattedArg)
        }
        return formattedText
    }

    private fun formatPackageArgs(packageType: LowCodeController.PACKAGE, text: String, args: Array<out Any?>): String {
        var formattedText = text
        args.forEachIndexed { index, arg ->
            print(arg)
            // Null arguments leave their placeholder untouched
            if (arg == null) return@forEachIndexed
            val formattedArg = when (arg) {
                is String -> arg
                is Array<*> -> arg.joinToString { it.toString() }
                else -> arg.toString()
            }
            // The double-brace form is replaced first because "{{0}}" contains "{0}", and the
            // reverse order would leave "{value}". Only ONBOARDING also accepts single braces: "Hi
            // {0}" with "Ann" gives "Hi Ann" there and stays unchanged elsewhere.
            formattedText = if (packageType == LowCodeController.PACKAGE.ONBOARDING) {
                formattedText.replaceFirstOccurrence("{{$index}}", formattedArg).replaceFirstOccurrence("{$index}", formattedArg)
            } else {
                formattedText.replaceFirstOccurrence("{{$index}}", formattedArg)
            }
        }
        return formattedText
    }

    /** Same as [getErrorMap]: key -> (error_message, error_description). */
    fun getLocalizedValues(packageType: LowCodeController.PACKAGE, string: String, vararg args: Any?): HashMap<String, Pair<String, String>> =
        getErrorMap(packageType, string, *args)

    /** Same as [getLocalizedString]. */
    fun getLocalizedText(packageType: LowCodeController.PACKAGE, string: String, vararg args: Any?): String =
        getLocalizedString(packageType, string, *args)

    /**
     * Builds a one-entry map from string to the pair (message, description), both read from
     * errors.<string> in the package tables.
     */
    fun getErrorMap(packageType: LowCodeController.PACKAGE, string: String, vararg args: Any?): HashMap<String, Pair<String, String>> {
        val errorMap = HashMap<String, Pair<String, String>>()

        val message = getErrorText(packageType, string, args, "error_message")
        val description = getErrorText(packageType, string, args, "error_description")

        errorMap[string] = Pair(message, description)

        return errorMap
    }

    /**
     * Uses the first table whose errors object has key, even if that entry lacks errorKey, in
     * which case optString's empty string is formatted and returned. The key comes back only when
     * neither table has the error.
     */
    private fun getErrorText(packageType: LowCodeController.PACKAGE, key: String, args: Array<out Any?>, errorKey: String): String {
        // Primary
        primaryStrings[packageType]?.let {
            val errors = it.optJSONObject("errors")
            errors?.optJSONObject(key)?.let { error ->
                val localizedString = error.optString(errorKey)
                return formatPackageArgs(packageType, localizedString, args)
            }
        }
        // Fallback
        fallbackStrings[packageType]?.let {
            val errors = it.optJSONObject("errors")
            errors?.optJSONObject(key)?.let { error ->
                val localizedString = error.optString(errorKey)
                return formatPackageArgs(packageType, localizedString, args)
            }
        }
        return key
    }

    fun getStringFromSection(
        packageType: LowCodeController.PACKAGE,
        string: String,
        list: String?,
        vararg args: Any?
    ): String {
        // Primary
        primaryStrings[packageType]?.let {
            // With a section key, an existing primary table always decides. A missing section
            // returns string, and a section without the entry returns optString's empty string. So
            // fallbackStrings is reached only with no primary table, or with no list and no
            // top-level primary entry.
            list?.let { sectionKey ->
                val section = it.optJSONObject(sectionKey)
                return section?.optString(string)?.let { localizedString ->
                    formatPackageArgs(packageType, localizedString, args)
                } ?: string
            } ?: run {
                if (it.has(string))
                    return formatPackageArgs(packageType, it.getString(string), args)
            }
        }
        // Fallback
        fallbackStrings[packageType]?.let {
            list?.let { sectionKey ->
                val section = it.optJSONObject(sectionKey)
                return section?.optString(string)?.let { localizedString ->
                    formatPackageArgs(packageType, localizedString, args)
                } ?: string
            } ?: run {
                if (it.has(string))
                    return formatPackageArgs(packageType, it.getString(string), args)
            }
        }
        return string
    }

    fun getSection(packageType: LowCodeController.PACKAGE, key: String): JSONObject? {
        primaryStrings[packageType]?.let {
            it.optJSONObject(key)?.let { return it }
        }
        fallbackStrings[packageType]?.let {
            it.optJSONObject(key)?.let { return it }
        }
        return null
    }

    fun setFallbackStrings(packageType: LowCodeController.PACKAGE, jsonObject: JSONObject?) {
        fallbackStrings[packageType] = jsonObject
    }

    fun setPrimaryStrings(packageType: LowCodeController.PACKAGE, jsonObject: JSONObject?) {
        primaryStrings[packageType] = jsonObject
    }

    private fun lookupString(packageConfig: SBSFoundationPackageConfig, list: String?, string: String, context: Context): String? {
        // Runs only for a section key; an entry named list must be a JSON object, since
        // getJSONObject throws JSONException otherwise.
        list?.let { list -> return packageConfig.languageConfig?.takeIf { it.has(list) }?.getJSONObject(list)?.takeIf { it.has(string) }?.getString(string)
                ?: SBSFoundation.getConfig(context).languageConfig.takeIf { it.has(list) }?.getJSONObject(list)?.takeIf { it.has(string) }?.getString(string) }
        return null
    }

    /**
     * Unlike String.replace, only the first match is swapped, so each argument consumes a single
     * placeholder occurrence.
     */
    private fun String.replaceFirstOccurrence(oldValue: String, newValue: String): String {
        val index = indexOf(oldValue)
        return if (index > -1) {
            val before = this.substring(0, index)
            val after = this.substring(index + oldValue.length, this.length)
            "$before$newValue$after"
        } else {
            this
        }
    }

}
