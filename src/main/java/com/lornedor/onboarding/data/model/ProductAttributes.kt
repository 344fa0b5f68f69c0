/*
 * Gson model of product attributes where every field defaults to null except
 * localeSpecificAttributes, which defaults to an empty list. Because every parameter has a
 * default, Kotlin emits a no-argument constructor, so these defaults hold for keys missing from
 * the JSON.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class ProductAttributes(
	@SerializedName("product_id") val productId: String? = null,
	@SerializedName("name") val name: String? = null,
	@SerializedName("description") val description: String? = null,
	@SerializedName("product_code") val productCode: String? = null,
	@SerializedName("product_type") val productType: String? = null,
	@SerializedName("terms_and_condition_required") val termsAndConditionRequired: Boolean? = null,
	@SerializedName("locale_specific_attributes") val localeSpecificAttributes: ArrayList<LocaleSpecificAttributes> = arrayListOf()
)
