/*
 * Wraps each CacheAPIService call in safeApiCall on an IO dispatcher and returns Result values.
 * Typed endpoints are passed through as they are. Raw-body endpoints (icons, images, translations)
 * are converted to JSONObject with responseToJson, and a missing body or a null conversion becomes
 * Result.Error with a null exception. Translations try the requested language and then the
 * fallback, recording the language that answered on SBSFoundation.
 */
package com.lornedor.foundation.data.network

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.responseToJson
import com.lornedor.foundation.common.network.safeApiCall
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSThemeConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

/**
 * ioDispatcher defaults to Dispatchers.IO and can be swapped, for example for a test dispatcher.
 */
internal class CacheNetworkRepository(
    private val cacheService: CacheAPIService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun fetchConfig(): Result<SBSConfig> = safeApiCall(ioDispatcher) { cacheService.getConfig() }

    suspend fun fetchIcon(): Result<JSONObject> {
        // A Success whose body is null, or whose body responseToJson turns into null, yields
        // Result.Error(null). An Error keeps its exception.
        return when (val result = safeApiCall(ioDispatcher) { cacheService.getIcon() }) {
            is Result.Success -> result.data?.let { responseToJson(it) }?.let { Result.Success(it) } ?: Result.Error(exception = null)
            is Result.Error -> Result.Error(exception = result.exception)
        }
    }

    suspend fun fetchImage(): Result<JSONObject> {
        return when (val result = safeApiCall(ioDispatcher) { cacheService.getImage() }) {
            is Result.Success -> result.data?.let { responseToJson(it) }?.let { Result.Success(it) } ?: Result.Error(exception = null)
            is Result.Error -> Result.Error(exception = result.exception)
        }
    }

    suspend fun fetchLanguage(packageName: String, language: String, fallbackLanguage: String): Result<JSONObject> {
        return when (val result = safeApiCall(
            ioDispatcher
        ) { cacheService.getTranslation(packageName = packageName, locale = language) }) {
            is Result.Success -> {
                // The token source is set as soon as the request succeeds, before the body is
                // converted, so it changes even when conversion ends in Error.
                SBSFoundation.instance.setTokenSource(language)
                result.data?.let { responseToJson(it) }?.let { Result.Success(it) } ?: Result.Error(exception = null) }
            is Result.Error -> {
                // On failure the fallback is fetched once unless it equals the requested language.
                // For example, with language "de" and fallback "en", a failed "de" request leads
                // to one "en" request. With language "en" and fallback "en", Error(null) is
                // returned at once.
                when (language) {
                    fallbackLanguage -> Result.Error(exception = null)
                    else -> {
                        when (val fallBackResult = safeApiCall(
                            ioDispatcher
                        ) { cacheService.getTranslation(packageName = packageName, locale = fallbackLanguage) }) {
                            is Result.Success -> {
                                SBSFoundation.instance.setTokenSource(fallbackLanguage)
                                fallBackResult.data?.let { responseToJson(it) }?.let { Result.Success(it) } ?: Result.Error(exception = null) }
                            is Result.Error -> Result.Error(exception = fallBackResult.exception)
                        }
                    }
                }
            }
        }
    }

    suspend fun fetchNavigationItem(): Result<SBSNavigationDTO> = safeApiCall(ioDispatcher) { cacheService.getNavigation() }

    suspend fun fetchScreen(uri: String, pkg: LowCodeController.PACKAGE): Result<SBSScreenViewDTO> = safeApiCall(ioDispatcher) {
        cacheService.getScreen(uri, pkg.packageName)
    }

    suspend fun fetchTheme(): Result<SBSThemeConfig> = safeApiCall(ioDispatcher) { cacheService.getTheme() }
}
