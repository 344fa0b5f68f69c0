/*
 * Top-level Gson wrapper whose data array becomes a nullable AttributesData list.
 */
package com.lornedor.banking.core.banking.payment.api.networkentities

import com.google.gson.annotations.SerializedName

data class AttributesResponse(@SerializedName("data") var data: List<AttributesData>?)
