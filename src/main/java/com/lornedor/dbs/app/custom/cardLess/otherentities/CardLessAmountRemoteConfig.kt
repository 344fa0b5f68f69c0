/*
 * Remote-configured amount limits and step, with every value kept as a string.
 */
package com.lornedor.dbs.app.custom.cardLess.otherentities

import com.google.gson.annotations.SerializedName

data class CardLessAmountRemoteConfig(
	@SerializedName("min_amount") var minimumAmount: String,
	@SerializedName("max_amount") var maximumAmount: String,
	@SerializedName("multiple_of") var multiplesOf: String
)
