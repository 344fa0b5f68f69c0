/*
 * Loads one package's language and theme configuration on a background coroutine scope and keeps
 * the latest results in public mutable fields. loadLanguage first looks up the locale in an
 * in-memory cache while holding a lock on languageCache. A hit sets languageConfig and calls
 * completion on the caller's thread; a miss runs the language search use case on
 * Dispatchers.Default and stores what it returns. loadTheme has no cache and always runs the theme
 * search, then sets themeConfig and the derived themeColors. On success completion gets (null,
 * null); on error it gets the exception and the Result.
 */
package com.lornedor.foundation.config

import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.config.domain.entities.SBSFoundationLanguageConfigQuery
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeConfig
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeConfigQuery
import com.lornedor.foundation.config.domain.usecases.SearchLanguageUseCaseRequestValue
import com.lornedor.foundation.config.domain.usecases.SearchThemeUseCase
import com.lornedor.foundation.config.domain.usecases.SearchThemeUseCaseRequestValue
import com.lornedor.foundation.config.ui.datamappers.ThemeColors
import com.lornedor.foundation.servicelocators.SBSFoundationConfigServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class SBSFoundationPackageConfig(val packageName: String) {
    var themeConfig: SBSFoundationThemeConfig? = null
    var themeColors: ThemeColors? = null
    /**
     * Volatile so a thread reading languageConfig sees the value written inside the coroutine.
     */
    @Volatile var languageConfig: JSONObject? = null
    /**
     * Keyed by locale and guarded by locking on the map itself; loadLanguage reads and writes it
     * only inside synchronized blocks.
     */
    val languageCache: HashMap<String, JSONObject> = hashMapOf<String, JSONObject>()

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    fun loadLanguage(locale: String,
                     completion: (error: Exception?, result: Any?) -> Unit) {
        val searchLanguageUseCase = SBSFoundationConfigServiceLocator.searchLanguageUseCase()
        // The lookup and the languageConfig assignment share the lock used by the write below, so
        // a reader never sees one without the other.
        val cached = synchronized(languageCache) {
            languageCache[locale]?.also { languageConfig = it }
        }
        if (cached != null) {
            completion(null, null)
            return
        }

        // Two calls that miss for the same locale both fetch, and the later write wins.
        scope.launch {
            val requestValue = SearchLanguageUseCaseRequestValue(
                SBSFoundationLanguageConfigQuery(packageName, locale)
            )
            val response =  searchLanguageUseCase.execute(requestValue) as Result<JSONObject>

            when (response) {
                is Result.Error -> completion(response.exception, response)
                is Result.Success -> {
                    synchronized(languageCache) {
                        // A null payload leaves the cache untouched, but languageConfig still
                        // becomes null and success is reported.
                        response.data?.let { languageCache[locale] = it }
                        languageConfig = response.data
                    }
                    completion(null, null)
                }
            }
        }
    }

    fun loadTheme(searchThemeUseCase: SearchThemeUseCase,
                  completion: (error: Exception?, result: Any?) -> Unit) {
        scope.launch {
            val requestValue = SearchThemeUseCaseRequestValue(
                SBSFoundationThemeConfigQuery(packageName)
            )

            val response = searchThemeUseCase.execute(requestValue) as Result<SBSFoundationThemeConfig>
            when (response) {
                is Result.Error -> completion(response.exception, response)
                is Result.Success -> {
                    themeConfig = response.data
                    // themeColors is null whenever the theme payload is null.
                    themeColors = response.data?.let { ThemeColors(it.colors) }
                    completion(null, null)
                }
            }
        }
    }
}
