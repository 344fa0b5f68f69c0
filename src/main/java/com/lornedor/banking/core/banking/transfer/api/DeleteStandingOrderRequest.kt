/*
 * Carries the status value sent as the JSON body of the standing-order PATCH.
 */
package com.lornedor.banking.core.banking.transfer.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

internal data class DeleteStandingOrderRequest(@SerializedName("status") var status: String) : Serializable
