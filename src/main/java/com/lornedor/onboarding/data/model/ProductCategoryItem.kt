/*
 * Gson wrapper whose data defaults to an empty ProductCategoryItemData when the key is missing.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class ProductCategoryItem(
    @SerializedName("data") val data: ProductCategoryItemData? = ProductCategoryItemData()
)
