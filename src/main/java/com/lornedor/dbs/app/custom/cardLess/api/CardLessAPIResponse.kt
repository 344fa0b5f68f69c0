/*
 * Holds the single message field read from a card-less API response.
 */
package com.lornedor.dbs.app.custom.cardLess.api

import com.google.gson.annotations.SerializedName

data class CardLessAPIResponse(@SerializedName("message") var message: String)
