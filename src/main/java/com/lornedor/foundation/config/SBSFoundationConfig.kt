package com.lornedor.foundation.config

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.foundation.R
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.json.JSONResourceReader
import com.lornedor.foundation.config.domain.entities.GetBankReferenceDataQuery
import com.lornedor.foundation.config.domain.entities.GetMasterListQuery
import com.lornedor.foundation.config.domain.usecases.GetBankReferenceDataUseCase
import com.lornedor.foundation.config.domain.usecases.GetBankReferenceDataUseCaseRequestValue
import com.lornedor.foundation.config.domain.usecases.GetMasterListUseCase
import com.lornedor.foundation.config.domain.usecases.GetMasterListUseCaseRequestValue
import com.lornedor.foundation.data.network.entity.CountryWithCurrency
import com.lornedor.foundation.data.network.entity.CountryWithCurrencyMapping
import com.lornedor.foundation.lowcode.utility.parseJsonResource
import com.lornedor.foundation.servicelocators.SBSFoundationConfigServiceLocator

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class SBSFoundationConfig(private val context: Context) {
    private val scope = CoroutineScope(Dispatchers.Default) // Compose a new Job that the coroutine can parent to.
    val masterListCache = HashMap<String, Any?>()
    private var cachedJson: JSONObject? = null

    private val getMasterListUseCase: GetMasterListUseCase = SBSFoundationConfigServiceLocator.getMasterListUseCase()
    private val getBankReferenceDataUseCase: GetBankReferenceDataUseCase = SBSFoundationConfigServiceLocator.getBankReferenceDataUseCase()

    /**
     * Kotlin lazy is synchronized by default. If the build throws, nothing is stored and the next
     * access parses the resource again.
     */
    private val countryCurrencyMapLazy = lazy {
        // The Lazy Initialization to fetch this only once.
        buildCountryCurrencyMap()
    }

    private val countryCodeMapLazy = lazy {
        // The Lazy Initialization to fetch this only once.
        buildCountryCodeMap()
    }

    fun getCountryCurrencyMap(): HashMap<String, CountryWithCurrency>{
        return countryCurrencyMapLazy.value
    }

    fun getCountryCodeMap(): HashMap<String, CountryWithCurrency>{
        return countryCodeMapLazy.value
    }

    val countryCurrencyMap: HashMap<String, CountryWithCurrency>
        @JvmName("countryCurrencyMap") get() = getCountryCurrencyMap()

    val countryCodeMap: HashMap<String, CountryWithCurrency>
        @JvmName("countryCodeMap") get() = getCountryCodeMap()

    /**
     * Countries by the currency they use, as getCountryCurrencyMap.
     */
    val countriesByCurrency: HashMap<String, CountryWithCurrency>
        get() = getCountryCurrencyMap()

    val categoriesData: List<Pair<String, String>>
        @JvmName("categoriesData") get() = getCategoriesData()

    /**
     * The foundation's own configuration strings (the fallback top-level localization), read from
     * the configuration JSON once.
     */
    val languageConfig: JSONObject
        get() = cachedJson ?: readConfigJson()


    /**
     * Builds a map of country codes to [CountryWithCurrency] objects.
     *
     * This map is initialized lazily, meaning it is only constructed the first time
     * it is accessed. The process involves parsing the JSON resource [R.raw.i]
     * to get the list of countries and their associated currencies.
     *
     * @return A [HashMap] where keys are country codes and values are
     * [CountryWithCurrency] objects. Throws if the resource yields no country list.
     */
    private fun buildCountryCodeMap(): HashMap<String, CountryWithCurrency> {
        val mapping = parseJsonResource(context, R.raw.i, CountryWithCurrencyMapping::class) as CountryWithCurrencyMapping?
        // associateBy returns a LinkedHashMap, so this cast holds. A null mapping or a null
        // country list makes the cast throw instead. When country codes repeat, the last entry
        // wins.
        return mapping?.let { parsedMapping ->
            parsedMapping.countryWithCurrency?.associateBy { it.countryCode }
        } as HashMap<String, CountryWithCurrency>
    }

    /**
     * Builds a map of currency codes to [CountryWithCurrency] objects.
     *
     * This map is initialized lazily, meaning it is only constructed the first time
     * it is accessed. The process involves parsing the JSON resource [R.raw.i]
     * to get the list of countries and their associated currencies.
     *
     * @return A [HashMap] where keys are currency codes and values are
     * [CountryWithCurrency] objects. Throws if the resource yields no country list.
     */
    private fun buildCountryCurrencyMap(): HashMap<String, CountryWithCurrency> {
        val mapping = parseJsonResource(context, R.raw.i, CountryWithCurrencyMapping::class) as CountryWithCurrencyMapping?
        // The same cast rule applies as for the country-code map. When currency codes repeat, the
        // last country listed for that currency is kept.
        return mapping?.let { parsedMapping ->
            parsedMapping.countryWithCurrency?.associateBy { it.currencyCode }
        } as HashMap<String, CountryWithCurrency>
    }

    /**
     * This runs in the caller's coroutine context and invokes completion at most once. Reference
     * data is never cached.
     */
    suspend fun getBankReferenceData(fieldUUID: String, locale: String, completion: (Any?, Exception?) -> Unit) {
        val getBankReferenceDataUseCaseRequestValue = GetBankReferenceDataUseCaseRequestValue(GetBankReferenceDataQuery(fieldUUID, locale))
        when(val result = getBankReferenceDataUseCase.execute(getBankReferenceDataUseCaseRequestValue)) {
            is Result.Error -> {
                completion.invoke(null, result.exception)
            }
            is Result.Success<*> -> {
                completion.invoke(result.data, null)
            }
        }
    }

    fun getCategoriesData(): List<Pair<String, String>> {
        val json = JSONResourceReader(context.resources, R.raw.e).rawJson
        val typeToken = object : TypeToken<List<Map<String, String>>>() {}.type
        val data = Gson().fromJson<List<Map<String, String>>>(json, typeToken)

        // Every entry must carry both "id" and "name", or a NullPointerException is thrown. An
        // empty array yields an empty list.
        return data.map { Pair(it["id"]!!, it["name"]!!) }
    }

    fun readConfigJson(): JSONObject {
        val json = JSONResourceReader(context.resources, R.raw.Z)
        cachedJson = json.jsonObject
        // The resource is read again on every call. The cast throws if jsonObject is null.
        return cachedJson as JSONObject
    }
    /**
     * Retrieves a master list by its field name.
     *
     * A cached entry is returned immediately. Otherwise the master list is fetched
     * through the use case on the internal scope and cached on success.
     *
     * @param fieldName The name of the master list to retrieve.
     * @param dispatcher The dispatcher on which a successful result is delivered.
     * @param completion A callback that returns the retrieved master list data or an error.
     */
    fun getMasterList(fieldName: String, dispatcher: CoroutineDispatcher = Dispatchers.IO, completion: (Any?, Exception?) -> Unit) {
        // This uses containsKey rather than a null check, so a cached null result still counts as
        // a hit.
        if (synchronized(masterListCache) { masterListCache.containsKey(fieldName) }) {
            // A cache hit invokes completion synchronously on the caller's thread, not on
            // dispatcher.
            completion.invoke(synchronized(masterListCache) { masterListCache[fieldName] }, null)
            return
        } else {
            scope.launch {
                val getMasterListUseCaseRequestValue = GetMasterListUseCaseRequestValue(GetMasterListQuery(fieldName))
                when(val result = getMasterListUseCase.execute(getMasterListUseCaseRequestValue)) {
                    is Result.Error -> {
                        // Errors are delivered on a Default scope thread rather than on
                        // dispatcher. They are not cached, so the next call fetches again.
                        completion.invoke(null, result.exception)
                    }
                    is Result.Success<*> -> {
                        val data = result.data
                        synchronized(masterListCache) { masterListCache[fieldName] = data }
                        withContext(dispatcher) { // Force the completion block to execute on the specified dispatcher.
                            completion.invoke(data, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * A master list of plain values (country codes, for "country"), as getMasterList delivers it.
     */
    fun getMasterListByKey(key: String, completion: (List<String>?, Exception?) -> Unit) {
        getMasterList(key) { data, error ->
            completion((data as? Array<*>)?.map { it.toString() } ?: (data as? List<*>)?.map { it.toString() }, error)
        }
    }

    // This version uses a suspension function to retrieve a master list with coroutines.
    suspend fun getMasterListByFieldName(fieldName: String, completion: (Any?, Exception?) -> Unit) {
        // masterListCache is shared with getMasterList, so an entry cached by either method is
        // served here without a fetch.
        if (synchronized(masterListCache) { masterListCache.containsKey(fieldName) }) {
            completion.invoke(synchronized(masterListCache) { masterListCache[fieldName] }, null)
            return
        }

        val getMasterListUseCaseRequestValue = GetMasterListUseCaseRequestValue(GetMasterListQuery(fieldName))

        when (val result = getMasterListUseCase.execute(getMasterListUseCaseRequestValue)) {
            is Result.Error -> {
                completion.invoke(null, result.exception)
            }
            is Result.Success<*> -> {
                val data = result.data
                synchronized(masterListCache) { masterListCache[fieldName] = data }
                // Unlike getMasterList, there is no dispatcher switch, so completion runs in the
                // caller's coroutine context.
                completion.invoke(data, null)
            }
        }
    }
}
