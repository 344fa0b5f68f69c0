package com.lornedor.foundation.config.domain.interfaces

import com.lornedor.foundation.config.domain.entities.GetBankReferenceDataQuery
import com.lornedor.foundation.config.domain.entities.GetMasterListQuery
import com.lornedor.foundation.config.domain.entities.SBSFoundationLanguageConfigQuery
import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeConfigQuery

/**
 * Data-access contract behind the config use cases. Every method suspends and returns Any, so
 * callers must cast the result to whatever type the implementation produces.
 */
interface SBSFoundationConfigRepository {

    /**
     * Searches for the theme configuration based on the provided query.
     *
     * @param query The query containing the theme configuration parameters.
     * @return The theme configuration.
     */
    suspend fun searchTheme(query: SBSFoundationThemeConfigQuery): Any

    /**
     * Retrieves bank reference data based on the provided query.
     *
     * @param query The query containing the bank reference data parameters.
     * @return The bank reference data.
     */
    suspend fun getBankReferenceData(query: GetBankReferenceDataQuery): Any

    /**
     * Retrieves the master list based on the provided query.
     *
     * @param query The query containing the master list parameters.
     * @return The master list.
     */
    suspend fun getMasterList(query: GetMasterListQuery): Any

    /**
     * Searches for the language configuration based on the provided query.
     *
     * @param query The query containing the language configuration parameters.
     * @return The language configuration.
     */
    suspend fun searchLanguage(query: SBSFoundationLanguageConfigQuery): Any

    /**
     * Receives the consent identifiers and the locale flag exactly as the request value holds
     * them; by default these are an empty list and true.
     */
    suspend fun getConsentsStageConfiguration(consentIdentifier: List<String>, includeLocaleSpecificAttributes: Boolean): Any

}
