/*
 * Stores the startup configuration and loads every low-code resource before returning.
 * `initialize` saves the params, sets up the controller with the context and CDN base URL, then
 * blocks the calling thread in `runBlocking` until all launched jobs finish. The offline error
 * screen is cached alongside the config fetch. That fetch is joined before the icon, theme,
 * localization and image jobs are launched, and those jobs then interleave on the blocked thread.
 */
package com.lornedor.foundation.lowcode.config

import android.content.Context
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.json.JSONResourceReader
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.ConfigurationParams
import com.lornedor.foundation.lowcode.controller.LowCodeController
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Locale

object LowCodeConfig {

    /**
     * Stays null until `initialize` has run.
     */
    val configuration: ConfigurationParams?
        get() = storedConfiguration

    private var storedConfiguration: ConfigurationParams? = null

    fun initialize(configurationParams: ConfigurationParams) {
        val context = configurationParams.context
        storedConfiguration = configurationParams
        LowCodeController.initialize(context, configurationParams.cdnBaseUrl)
        runBlocking {
            launch {
                // Cache the internet-unavailable screen before the configuration is loaded
                val fallbackScreen404Id = "error_internet_unavailable"
                LowCodeController.cacheScreensIfPossible(
                    listOf(LowCodeController.PACKAGE.FOUNDATION to fallbackScreen404Id)
                )
            }

            // `join` holds back every later launch until the config is loaded, while the
            // screen-cache job started above may still be running.
            launch {
                LowCodeController.getConfig(context, configurationParams.defaultConfig)
            }.join()

            launch {
                IconUtils.defaultIcons =
                    JSONResourceReader(
                        resources = context.resources,
                        id = configurationParams.iconConfig
                    ).jsonObject
            }

            launch {
                LowCodeController.getTheme(configurationParams.themeConfig, context)
            }

            LowCodeController.PACKAGE.entries.forEach { channelPackage ->
                val namespace = when (channelPackage) {
                    // FOUNDATION strings come from its package name plus "_mobile". For a package
                    // named "core" that is "core_mobile". Every other package uses its name
                    // unchanged.
                    LowCodeController.PACKAGE.FOUNDATION -> channelPackage.packageName + "_mobile"
                    else -> channelPackage.packageName
                }
                launch {
                    // This is the device default language code, such as "en".
                    val primaryLanguage = Locale.getDefault().language
                    // Becomes an empty string when either `lowCodeConfig` or its
                    // `fallbackLanguage` is null.
                    val fallbackLanguage = SBSFoundation.lowCodeConfig?.fallbackLanguage ?: ""
                    val primaryLocalizedStrings = LowCodeController.getLanguage(
                        namespace,
                        primaryLanguage,
                        fallbackLanguage
                    )
                    LocalizationUtils.setPrimaryStrings(channelPackage, primaryLocalizedStrings)
                }
            }

            launch {
                LowCodeController.getIcon(context)
            }

            launch {
                LowCodeController.getImage()
            }
        }
    }
}
