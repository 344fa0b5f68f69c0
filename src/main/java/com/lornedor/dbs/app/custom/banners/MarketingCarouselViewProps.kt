/*
 * Gson target for the carousel's optional height and resize mode; absent keys stay null.
 */
package com.lornedor.dbs.app.custom.banners

import com.google.gson.annotations.SerializedName

data class MarketingCarouselViewProps(
    @SerializedName("android_height")
    val androidHeight: Int?,
    @SerializedName("reszing_mode") val reszingMode: String?
)
