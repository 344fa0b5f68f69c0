package com.lornedor.dbs.app.configuration

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Base Glide module
 */
@GlideModule
class DBSCXGlideModule : AppGlideModule()
