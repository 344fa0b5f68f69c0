/*
 * Withdrawal request payload. The serialized keys come from SerializedName, so the user id is
 * written under "DBSUserId".
 */
package com.lornedor.dbs.app.custom.cardLess.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CardLessWithdrawalRequest(
		@SerializedName("accountNumber") val accountNumber: String,
		@SerializedName("amount") val amount: String,
		@SerializedName("DBSUserId") val dbsUserId: String,
		@SerializedName("schema") val schema: String

                                    ) : Serializable
