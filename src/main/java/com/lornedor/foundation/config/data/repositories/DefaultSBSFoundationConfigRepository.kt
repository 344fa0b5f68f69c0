/*
 * Fetches theme, language, bank reference, master list and consent configuration from a remote
 * config service. Each public method first asks the shared SBSFoundation instance's auth for an
 * access token and returns its error unchanged if that fails. Otherwise it calls ConfigService
 * through safeApiCall on the injected dispatcher, with a Bearer header. Service errors pass
 * through, and success payloads are returned directly or reduced to their first element. Language
 * lookups go through a private helper that retries once in English when the requested locale has
 * no translations.
 */
package com.lornedor.foundation.config.data.repositories

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.safeApiCall
import com.lornedor.foundation.config.data.repositories.source.remote.ConfigService
import com.lornedor.foundation.config.data.repositories.source.remote.datamapping.toThemeConfig
import com.lornedor.foundation.config.domain.entities.GetBankReferenceDataQuery
import com.lornedor.foundation.config.domain.entities.GetMasterListQuery
import com.lornedor.foundation.config.domain.entities.SBSFoundationLanguageConfigQuery
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeConfig
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeConfigQuery
import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository
import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentDetails
import com.lornedor.foundation.data.network.entity.lowcode.SBSBankReferenceDataResponse
import com.lornedor.foundation.data.network.entity.lowcode.toStringArray
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

/**
 * ioDispatcher defaults to Dispatchers.IO and is handed to every safeApiCall, so passing another
 * dispatcher moves all network calls onto it.
 */
class DefaultSBSFoundationConfigRepository(
    private val configService: ConfigService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) :
    SBSFoundationConfigRepository {

    /**
     * Only the first theme returned for the package is used. A null body, an empty list or a null
     * result from toThemeConfig all become Result.Error(null), as does a token result that is
     * neither Success nor Error.
     */
    override suspend fun searchTheme(query: SBSFoundationThemeConfigQuery): Result<SBSFoundationThemeConfig> =
        when (val accessToken = SBSFoundation.instance.auth.getAccessToken()) {
            is Result.Success -> {
                when (val result = safeApiCall(ioDispatcher) {
                    configService.searchThemes(
                        query.packageName,
                        token = "Bearer ${accessToken.data}"
                    )
                }) {
                    is Result.Error -> result
                    is Result.Success -> result.data?.firstOrNull()?.toThemeConfig()?.let { Result.Success(it) } ?: Result.Error(null)
                    else -> Result.Error(null)
                }
            }

            is Result.Error -> accessToken
            else -> Result.Error(null)
        }

    /**
     * Returns the service's list as received, with no mapping and no reduction to a first element.
     */
    override suspend fun getBankReferenceData(query: GetBankReferenceDataQuery): Result<List<SBSBankReferenceDataResponse>> {
        return when (val accessToken = SBSFoundation.instance.auth.getAccessToken()) {
            is Result.Success -> {
                when (val result =  safeApiCall(ioDispatcher) {
                    configService.fetchBankReferenceItems(query.listId,query.locale,"Bearer ${accessToken.data}")
                }) {
                    is Result.Error -> result
                    is Result.Success -> Result.Success(result.data)
                }
            }
            is Result.Error -> accessToken
            else -> Result.Error(null)
        }
    }

    /**
     * Only the first field returned for fieldName is converted with toStringArray. A null or empty
     * response gives Success with an empty array rather than an error.
     */
    override suspend fun getMasterList(query: GetMasterListQuery): Result<Array<String>> {
        return when (val accessToken = SBSFoundation.instance.auth.getAccessToken()) {
            is Result.Success -> {
                when (val result = safeApiCall(ioDispatcher) {
                    configService.fetchFields(query.fieldName,"Bearer ${accessToken.data}")
                }) {
                    is Result.Error -> result
                    is Result.Success -> Result.Success(result.data?.firstOrNull()?.toStringArray() ?: arrayOf())
                    else -> Result.Error(null)
                }
            }
            is Result.Error -> accessToken
            else -> Result.Error(null)
        }
    }
    override suspend fun searchLanguage(query: SBSFoundationLanguageConfigQuery): Result<JSONObject> {
        return when (val accessToken = SBSFoundation.instance.auth.getAccessToken()) {
            is Result.Success -> {
                // The raw token is passed without the Bearer prefix because getLanguageConfig
                // builds that header itself and reuses the same token for its English retry.
                getLanguageConfig(query.packageName, query.locale, accessToken.data.orEmpty())
            }
            is Result.Error -> accessToken
            else -> Result.Error(null)
        }
    }

    /**
     * The identifiers and includeLocaleSpecificAttributes are forwarded to the service unchanged,
     * and the consent details come back as received.
     */
    override suspend fun getConsentsStageConfiguration(
        consentIdentifier: List<String>,
        includeLocaleSpecificAttributes: Boolean
    ): Result<List<ConsentDetails>> {
        return when (val accessToken = SBSFoundation.instance.auth.getAccessToken()) {
            is Result.Success -> {
                when (val result = safeApiCall(ioDispatcher) {
                    configService.fetchConsents(consentIdentifier,includeLocaleSpecificAttributes,"Bearer ${accessToken.data}")
                }) {
                    is Result.Error -> result
                    is Result.Success -> Result.Success(result.data)
                }
            }
            is Result.Error -> accessToken
            else -> Result.Error(null)
        }
    }

    private suspend fun getLanguageConfig(
        packageName: String,
        locale: String,
        token: String
    ): Result<JSONObject> {
        return when (val lang = safeApiCall(ioDispatcher) {
            configService.searchLanguages(
                packageName,
                locale,
                token = "Bearer $token"
            )
        }) {
            is Result.Error -> lang
            is Result.Success -> {
                // A missing body is treated as an empty JSON array, so it reaches the fallback
                // branch instead of failing. Text that is not a JSON array makes the JSONArray
                // constructor throw.
                val jsonArray = JSONArray(lang.data?.string() ?: "[]")
                if (jsonArray.length() > 0) {
                    val translations = jsonArray.getJSONObject(0)
                    // Only the translations object of the first array entry is returned.
                    // getJSONObject throws if that key is missing or is not an object.
                    Result.Success(translations.getJSONObject("translations"))
                } else if (locale != "en") {
                    // No translations for this locale: fall back to English
                    getLanguageConfig(packageName, "en", token)
                } else {
                    // The recursion stops here. For example, a request for fr with no results
                    // retries once with en, and if English is also empty the result is
                    // Result.Error(null).
                    Result.Error(null)
                }
            }
            else -> Result.Error(null)
        }
    }
}
