/*
 * Retrofit interface of suspend GET calls to configuration endpoints, each taking the
 * Authorization header value as a parameter.
 */
package com.lornedor.foundation.config.data.repositories.source.remote

import com.lornedor.foundation.config.data.repositories.source.remote.datamapping.SBSFoundationThemeConfigResponseDTO
import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentDetails
import com.lornedor.foundation.data.network.entity.lowcode.SBSBankReferenceDataResponse
import com.lornedor.foundation.data.network.entity.lowcode.SBSFoundationMasterListResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Retrofit builds the implementation. The language search returns the raw ResponseBody, while
 * themes come back as a list of DTOs. The fixed platform=mobile query sits in the path, and
 * package and locale are added after it. All return types are nullable.
 */
interface ConfigService {
  /**
   * The field list is one String, so one field_name[] parameter carries the whole value.
   * fetchConsents takes a List, so Retrofit repeats consent_identifier[] once per element and,
   * with encoded = true, sends each one without further URL encoding.
   */
  @GET("dbs/onboarding/customers/v1/configuration/fields")
  suspend fun fetchFields(@Query("field_name[]") list : String,
                          @Header("Authorization") token: String) : List<SBSFoundationMasterListResponse>?

  @GET("dbs/onboarding/customers/v1/configuration/bank-reference-items")
  suspend fun fetchBankReferenceItems(@Query("list_id") listId: String,
                          @Header("Accept-Language") lang: String,
                          @Header("Authorization") token: String) : List<SBSBankReferenceDataResponse>?

  @GET("dbs/onboarding/customers/v1/configuration/consents")
  @Headers("Content-Type: application/json")
  suspend fun fetchConsents(@Query("consent_identifier[]", encoded = true) consents : List<String>,
                            @Query("include_locale_specific_attributes") isLocaleSpecificAttributes : Boolean,
                            @Header("Authorization") token: String) : List<ConsentDetails>?

  @GET("dbs/foundation/configuration/v1/languages/search?platform=mobile")
  suspend fun searchLanguages(@Query("package") packageName: String,
                              @Query("locale") locale: String,
                              @Header("Authorization") token: String) : ResponseBody?

  @GET("dbs/foundation/configuration/v1/themes/search?platform=mobile")
  suspend fun searchThemes(@Query("package") packageName: String,
                           @Header("Authorization") token: String) : List<SBSFoundationThemeConfigResponseDTO>?
}
