/*
 * Declares the Retrofit endpoints for low-code configuration files, each resolved against the base
 * URL of the Retrofit instance that implements this interface. Config, navigation, screen and
 * theme calls return parsed DTOs. Image, icon and translation calls return the raw Response so
 * that the caller parses the body itself. The screen uri is inserted already encoded, so a uri
 * such as "a/b" keeps its slash and maps to a nested path.
 */
package com.lornedor.foundation.data.network

import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSThemeConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationDTO

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

internal interface CacheAPIService {

    /**
     * Config and translation requests send Cache-Control: no-store, so HTTP caches must not keep
     * them.
     */
    @Headers("Content-Type: application/json", "Cache-Control: no-store")
    @GET("config.json")
    suspend fun getConfig(): SBSConfig?

    @Headers("Content-Type: application/json")
    @GET("banking/mobile/v1/menu.json")
    suspend fun getNavigation(): SBSNavigationDTO?

    @Headers("Content-Type: application/json")
    @GET("{packageName}/mobile/screens/{uri}.json")
    suspend fun getScreen(@Path(value = "uri", encoded = true) uri: String, @Path("packageName") packageName: String): SBSScreenViewDTO?

    @Headers("Content-Type: application/json")
    @GET("banking/mobile/v1/theme_mobile.json")
    suspend fun getTheme(): SBSThemeConfig?

    @GET("banking/mobile/v1/images_mobile.json")
    suspend fun getImage(): Response<ResponseBody?>?

    @GET("banking/mobile/v1/icons_mobile.json")
    @Headers("Content-Type: application/json")
    suspend fun getIcon(): Response<ResponseBody?>?

    @Headers("Content-Type: application/json", "Cache-Control: no-store")
    @GET("{packageName}/mobile/v7/translation.{locale}.json")
    suspend fun getTranslation(@Path("packageName") packageName: String, @Path("locale") locale: String): Response<ResponseBody?>?
}
