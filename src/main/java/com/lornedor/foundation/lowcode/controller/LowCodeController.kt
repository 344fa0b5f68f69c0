package com.lornedor.foundation.lowcode.controller

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.ImageUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.CacheAPIService
import com.lornedor.foundation.data.network.CacheNetworkRepository
import com.lornedor.foundation.data.network.NetworkMonitor
import com.lornedor.foundation.data.network.client.cache.CacheClient
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSThemeConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationDTO
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.utility.SBSComponentsMapper
import com.lornedor.foundation.lowcode.utility.SBSIconsMapper
import com.lornedor.foundation.lowcode.utility.parseJsonResource
import org.json.JSONObject

/**
 * Singleton object to manage low-code configurations and caching.
 *
 * This controller handles:
 * - Initialization of cache and network repository
 * - Fetching theme, screen, icons, images, translations, navigation, and config resources
 * - Caching screens
 * - Applying fetched configuration to [SBSFoundation]
 * - Image downloading from CDN
 */
object LowCodeController {

    /**
     * Enum representing different package types for screens and assets.
     *
     * @property packageName The package name associated with the screen or asset type.
     */
    enum class PACKAGE(val packageName: String) {
        BANKING("banking"),
        ONBOARDING("onboarding"),
        FOUNDATION("foundation")
    }

    /**
     * Enum representing the possible loading states for image loading operations.
     *
     * - RESOURCE_READY: Indicates that the image resource has successfully been loaded and is ready for use.
     * - LOAD_CLEARED: Indicates that the image resource has been cleared or reset.
     * - LOAD_STARTED: Indicates that the image resource loading process has started.
     * - LOAD_FAILED: Indicates that the image resource loading process has failed.
     */
    enum class ImageStatus {
        RESOURCE_READY,
        LOAD_CLEARED,
        LOAD_STARTED,
        LOAD_FAILED
    }

    /** Network repository instance used to fetch remote configuration resources */
    private var repository: CacheNetworkRepository? = null

    private var baseUrl: String? = null

    /**
     * Initializes the repository and cache.
     *
     * @param context Application context for cache initialization.
     * @param baseUrl Base URL for network calls.
     */
    fun initialize(context: Context, baseUrl: String) {
        this.baseUrl = baseUrl
        // The repository stays null if getRetrofit returns null. Every fetch below then skips the
        // network and uses its bundled or default fallback. Calling initialize again replaces both
        // the URL and the repository.
        repository = CacheClient(context, 2097152L)
            .getRetrofit(url = baseUrl, client = CacheClient.APITYPE.LOW_CODE)
            ?.create(CacheAPIService::class.java)
            ?.let { CacheNetworkRepository(it) }
    }

    /**
     * Caches multiple screens, one after another.
     *
     * @param screenNames List of pairs containing PACKAGE and screen names to cache.
     */
    suspend fun cacheScreensIfPossible(screenNames: List<Pair<PACKAGE, String>>) {
        // Screens are requested one at a time, in list order. The results are discarded, so this
        // only has an effect through the repository's own caching. It does nothing before
        // initialize succeeds.
        screenNames.forEach { screenName ->
            repository?.fetchScreen("v7/${screenName.second}", screenName.first)
        }
    }

    /**
     * Retrieves navigation configuration.
     *
     * @param defaultScreenResourceId Default JSON resource ID for navigation.
     * @param context Android context.
     * @return [SBSNavigationDTO] navigation object or null if parsing fails.
     */
    suspend fun getAppNavigation(defaultScreenResourceId: Int, context: Context): SBSNavigationDTO? {
        // A null repository, an error or a null payload all fall back to the bundled navigation.
        // Null is returned only if that resource fails to parse.
        val result = repository?.fetchNavigationItem()
        return if (result is Result.Success && result.data != null) {
            result.data
        } else {
            context.parseJsonResource(defaultScreenResourceId, SBSNavigationDTO::class)
        }
    }

    /**
     * Retrieves app configuration and applies it to [SBSFoundation].
     *
     * @param context Android context.
     * @param defaultConfig Default JSON resource ID for config if it cannot be fetched.
     */
    suspend fun getConfig(context: Context, defaultConfig: Int) {
        // The network is tried only when connected. Offline, the bundled default is used without a
        // request. If that also fails to parse, null is passed to setLowCodeConfig.
        val result = if (NetworkMonitor.isConnected) repository?.fetchConfig() else null
        val configResult: SBSConfig? = if (result is Result.Success && result.data != null) result.data
        else context.parseJsonResource(defaultConfig, SBSConfig::class)

        SBSFoundation.lowCodeConfig = configResult
    }

    /**
     * Fetches icons configuration (or falls back to the default icons) and applies them locally.
     *
     * @param context Android context.
     */
    suspend fun getIcon(context: Context) {
        val result = repository?.fetchIcon()
        // When no remote icons arrive, the default set is assigned, so customIcons is never left
        // from an earlier failed call.
        IconUtils.customIcons =
            if (result is Result.Success && result.data != null) result.data else IconUtils.defaultIcons
        SBSIconsMapper.applyInfoPanelIcons(context)
    }

    /**
     * Fetches image configuration and applies locally.
     */
    suspend fun getImage() {
        val result = repository?.fetchImage()
        // A failed fetch resets jsonConfig to null, dropping any earlier value. getJSONObject
        // throws JSONException if "images" is missing or is not an object.
        ImageUtils.setJsonConfig(
            if (result is Result.Success && result.data != null) result.data.getJSONObject("images") else null
        )
    }

    /**
     * Fetches translations for a given language.
     *
     * @param packageName Package the translations belong to.
     * @param locale Requested locale.
     * @param defaultLocale Fallback locale.
     * @return JSONObject of translations or null.
     */
    suspend fun getLanguage(packageName: String, locale: String, defaultLocale: String): JSONObject? {
        val result = repository?.fetchLanguage(packageName, locale, defaultLocale)
        return if (result is Result.Success && result.data != null) {
            result.data
        } else {
            // tokenSource is set to "en" only on failure. A successful fetch leaves it as it was.
            SBSFoundation.tokenSource = "en"
            null
        }
    }

    /**
     * Retrieves a screen configuration and applies filtering.
     *
     * @param defaultScreenResourceId Default JSON resource ID.
     * @param screenName Name of the screen.
     * @param context Android context.
     * @param packageType Package type of the screen.
     * @param identifiersToRemove Optional list of content identifiers to remove.
     * @param bottomIdentifiersToRemove Optional list of bottom element identifiers to remove.
     * @return Filtered [SBSScreenViewDTO] or null if it fails.
     */
    suspend fun getScreen(
        defaultScreenResourceId: Int,
        screenName: String,
        context: Context,
        packageType: LowCodeController.PACKAGE,
        identifiersToRemove: List<String>? = null,
        bottomIdentifiersToRemove: List<String>? = null
    ): SBSScreenViewDTO? {
        // This path uses the v7 prefix, the same prefix used by cacheScreensIfPossible.
        val result = repository?.fetchScreen("v7/$screenName", packageType)
        // This is null only when the remote fetch fails and the bundled resource also fails to
        // parse. The removal filters apply to both sources, and the returned object is changed in
        // place.
        val screenConfig: SBSScreenViewDTO =
            if (result is Result.Success && result.data != null) {
                result.data
            } else {
                context.parseJsonResource(defaultScreenResourceId, SBSScreenViewDTO::class) ?: return null
            }

        return screenConfig.also {
            filterDesignElements(it, identifiersToRemove, bottomIdentifiersToRemove)
        }
    }

    /**
     * Fetches theme configuration and maps colors and components.
     *
     * @param defaultThemeResourceId Default JSON resource ID.
     * @param context Android context.
     */
    suspend fun getTheme(defaultThemeResourceId: Int, context: Context) {
        val result = repository?.fetchTheme()
        // If both the remote theme and the bundled resource are unavailable, this returns early.
        // colorJson and the component mapping then keep their earlier state.
        val themeConfig = if (result is Result.Success && result.data != null) result.data
        else context.parseJsonResource(defaultThemeResourceId, SBSThemeConfig::class) ?: return

        // The theme object is serialized with Gson and parsed back into a JSONObject, so colorJson
        // reflects exactly the fetched or bundled fields.
        SBSColorMapper.setColorJson(JSONObject(Gson().toJson(themeConfig)))
        SBSComponentsMapper(themeConfig)
    }

    /**
     * Removes design elements from the screen by filtering out specified identifiers.
     *
     * @param data The screen model containing all UI elements.
     * @param identifiersToRemove Optional list of element identifiers to remove from main content.
     * @param bottomIdentifiersToRemove Optional list of element identifiers to remove from bottom elements.
     */
    fun filterDesignElements(
        data: SBSScreenViewDTO,
        identifiersToRemove: List<String>? = null,
        bottomIdentifiersToRemove: List<String>? = null
    ) {
        // A null or empty list leaves the contents untouched. Otherwise the list is replaced by a
        // filtered copy, matched by exact identifier.
        identifiersToRemove
            ?.takeIf { it.isNotEmpty() }
            ?.let { ids -> data.contents = data.contents.filter { it.identifier !in ids } }

        // If bottomElements is null it stays null, and no filtering happens.
        bottomIdentifiersToRemove
            ?.takeIf { it.isNotEmpty() }
            ?.let { ids -> data.bottomElements = data.bottomElements?.filter { it.identifier !in ids } }
    }

    /**
     * Loads an image from a CDN URL with optional placeholder and error images and reports
     * each loading state through a callback.
     *
     * @param context Android context.
     * @param url URL of the image to fetch.
     * @param placeholderResID Optional resource ID for placeholder image during load.
     * @param errorImageResID Optional resource ID for error image if load fails.
     * @param callBack Lambda invoked with the [Drawable] and corresponding [ImageStatus].
     */
    fun setImageDrawableFromCDN(
        context: Context,
        url: String?,
        placeholderResID: Int? = null,
        errorImageResID: Int? = null,
        callBack: (Drawable?, ImageStatus) -> Unit,
    ) {
        // The callback can fire several times for one request, once for each state reported below.
        // Callers should not treat the first call as final.
        Glide.with(context)
            .asDrawable()
            .load(url).apply {
                // The placeholder and error resources are applied only when given, so null leaves
                // the request's own defaults.
                placeholderResID?.let { this.placeholder(it) }
                this.diskCacheStrategy(DiskCacheStrategy.NONE)
                errorImageResID?.let { this.error(it) }
                this.into(object : CustomTarget<Drawable>() {

                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        callBack(placeholder, ImageStatus.LOAD_STARTED)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        callBack(placeholder, ImageStatus.LOAD_CLEARED)
                    }

                    // The transition is ignored, and the drawable is passed on as delivered.
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        callBack(resource, ImageStatus.RESOURCE_READY)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callBack(errorDrawable, ImageStatus.LOAD_FAILED)
                    }
                })
            }
    }

    /**
     * Loads the image at [url] from the CDN, without placeholder or error image; see
     * [setImageDrawableFromCDN].
     */
    fun loadImage(context: Context, url: String?, callBack: (Drawable?, ImageStatus) -> Unit) =
        setImageDrawableFromCDN(context, url, callBack = callBack)
}
