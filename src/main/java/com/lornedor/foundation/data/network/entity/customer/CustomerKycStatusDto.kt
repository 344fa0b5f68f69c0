package com.lornedor.foundation.data.network.entity.customer

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The customer's identity verification (KYC) status. Attributes travel between screens as a
 * serializable extra.
 */
data class CustomerKycStatusDto(
    @SerializedName("data")
    val data: Data?
) : Serializable {
    data class Data(
        @SerializedName("id")
        val id: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("attributes")
        val attributes: Attributes?
    ) : Serializable {
        data class Attributes(
            @SerializedName("workflow_code")
            val workflowCode: String? = null,
            @SerializedName("kyc_status")
            val kycStatus: String? = null,
            /** Days left before verification becomes mandatory. */
            @SerializedName("expiration_days")
            val expirationDays: Int? = null,
            /** The customer cannot use the app until verified. */
            @SerializedName("is_blocking")
            val isBlocking: Boolean? = null,
            @SerializedName("is_action_required")
            val isActionRequired: Boolean? = null,
            @SerializedName("is_document_submitted")
            val isDocumentSubmitted: Boolean? = null,
            @SerializedName("admin_taken_over")
            val adminTakenOver: Boolean? = null
        ) : Serializable
    }
}
