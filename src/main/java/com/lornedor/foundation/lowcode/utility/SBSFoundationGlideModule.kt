/*
 * Registers a library module, run during Glide setup, that makes Glide fetch GlideUrl requests as
 * InputStreams through an OkHttp client built by CacheClient. registry.replace drops any loaders
 * already registered for that model and data pair.
 */
package com.lornedor.foundation.lowcode.utility

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.LibraryGlideModule
import com.lornedor.foundation.data.network.client.cache.CacheClient
import java.io.InputStream

@GlideModule
class SBSFoundationGlideModule : LibraryGlideModule() {

    companion object {
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes, kept as a Long and passed to CacheClient.
         */
        private const val MAX_DISK_CACHE = 10 * 1024 * 1024L
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry,
    ) {
        val cachedClient = CacheClient(context, MAX_DISK_CACHE).createOkHttpClient()
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(cachedClient),
        )
    }
}
