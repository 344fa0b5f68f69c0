/*
 * Maps one loan record from a JSON response, parsed by Gson, into the app's Loan entity. Gson
 * fills the private constructor properties by matching each JSON key named in @SerializedName.
 * toLoan then builds a Loan from part of those values and passes each one through unchanged, so a
 * nullable key that is absent from the JSON reaches Loan as null.
 */
package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.loans.entities.Loan

/**
 * Holds one loan as it arrives over the network. Nested values such as amounts, payers, alerts,
 * borrowers and the interest rate keep their own network types. Every property is private, so
 * other Kotlin code reads these values through toLoan rather than through property access.
 */
data class LoansResponseData(
    @SerializedName("id") private val id: String,
    @SerializedName("partnerIdentifier") private val partnerIdentifier: String?,
    @SerializedName("productId") private val productId: String?,
    @SerializedName("productName") private val productName: String?,
    @SerializedName("productType") private val productType: String?,
    @SerializedName("customerProductName") private val customerProductName: String,
    @SerializedName("contractReference") private val contractReference: String,
    @SerializedName("masterLoanReference") private val masterLoanReference: String?,
    @SerializedName("loanPurpose") private val loanPurpose: String?,
    @SerializedName("payers") private val payers: List<Payer>?,
    @SerializedName("status") private val status: String,
    @SerializedName("statusReason") private val statusReason: String?,
    @SerializedName("situations") private val situations: List<String>?,
    @SerializedName("comment") private val comment: String?,
    @SerializedName("currency") private val currency: String,
    @SerializedName("contractAmount") private val contractAmount: LoanAmount,
    @SerializedName("outstandingAmount") private val outstandingAmount: LoanAmount,
    @SerializedName("relationType") private val relationType: String,
    @SerializedName("startDate") private val startDate: String?,
    @SerializedName("endDate") private val endDate: String?,
    @SerializedName("allowedProductFeatures") private val allowedProductFeatures: List<String>,
    @SerializedName("nextRepaymentAmount") private val nextRepaymentAmount: LoanAmount?,
    @SerializedName("nextRepaymentDate") private val nextRepaymentDate: String?,
    @SerializedName("alerts") private val alerts: List<Alert>?,
    @SerializedName("firstRepaymentDate") private val firstRepaymentDate: String?,
    @SerializedName("lastRepaymentDate") private val lastRepaymentDate: String?,
    @SerializedName("borrowers") private val borrowers: List<Borrower>?,
    @SerializedName("interestRate") private val interestRate: LoanInterestRate?,
    @SerializedName("repaymentFrequency") private val repaymentFrequency: String?,
    @SerializedName("duration") private val duration: String?,
    @SerializedName("unpaidAmount") private val unpaidAmount: LoanAmount?,
    @SerializedName("penaltyAmount") private val penaltyAmount: LoanAmount?,
    @SerializedName("remainingFundReleaseAmount") private val remainingFundReleaseAmount: LoanAmount?,
    @SerializedName("annualEffectiveRate") private val annualEffectiveRate: Double?,
    @SerializedName("assetDescription") private val assetDescription: String?
) {

    // Builds the entity by naming each Loan parameter explicitly, so the order here need not match
    // either constructor. Only part of the parsed fields is passed; fields such as productType or
    // annualEffectiveRate stay on this object.
    fun toLoan(): Loan {
        // No value is checked or converted on the way. Dates stay the raw strings received, and
        // amounts stay LoanAmount objects.
        return Loan(
            id = id,
            customerProductName = customerProductName,
            contractReference = contractReference,
            status = status,
            currency = currency,
            contractAmount = contractAmount,
            outstandingAmount = outstandingAmount,
            relationType = relationType,
            allowedProductFeatures = allowedProductFeatures,
            nextRepaymentAmount = nextRepaymentAmount,
            nextRepaymentDate = nextRepaymentDate,
            alerts = alerts,
            interestRate = interestRate,
            duration = duration,
            borrowers = borrowers,
            repaymentFrequency = repaymentFrequency,
            startDate = startDate,
            endDate = endDate,
            payers = payers,
            productName = productName,
        )
    }
}
