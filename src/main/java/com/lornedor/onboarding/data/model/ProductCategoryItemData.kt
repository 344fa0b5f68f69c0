/*
 * Gson payload holding product groups under "groups" and linked products under
 * "rest_of_the_best_response", both null by default.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class ProductCategoryItemData(
    @SerializedName("groups") val productGroups: List<ProductGroup>? = null,
    @SerializedName("rest_of_the_best_response") val restOfTheBest: List<LinkedProduct>? = null
)
