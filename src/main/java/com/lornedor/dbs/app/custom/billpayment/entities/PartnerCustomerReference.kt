/*
 * Holds the three partner fields that Gson maps to and from snake_case JSON keys; only the
 * customer reference has a public getter.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

import com.google.gson.annotations.SerializedName

data class PartnerCustomerReference constructor(
    @SerializedName("partner_uid")
    private val partnerUid: String?,
    @SerializedName("partner_customer_id")
    private val partnerCustomerId: String?,
    @SerializedName("partner_customer_reference")
    private val partnerCustomerReference: String?
) {
    fun getPartnerCustomerReference(): String? = partnerCustomerReference
}
