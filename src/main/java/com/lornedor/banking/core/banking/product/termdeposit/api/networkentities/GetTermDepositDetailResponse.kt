/*
 * Maps the JSON body of a term deposit detail response through Gson and turns its raw figures into
 * display strings. Most amount, rate and settlement fields are private and reach callers only
 * through the format and account-id methods, which return an empty string or null when the source
 * value is absent. Each nested class mirrors one nested JSON object and overrides equals, hashCode
 * and toString by content, so two responses compare equal when every field, nested object and list
 * matches. The settlement account getters prefer the external account's formatted id over the
 * plain account id, and answer only when their controlling flag is explicitly false.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api.networkentities

import com.google.gson.annotations.SerializedName
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.IBAN
import java.io.Serializable

/**
 * Implements Serializable, so every nested type it holds also implements Serializable for the
 * whole object graph to serialize.
 */
class GetTermDepositDetailResponse : Serializable {

    /**
     * Only the constant's name is used; hasTermDepositNameChange matches it against the raw
     * strings in allowedProductFeatures.
     */
    enum class TermDepositFeatures {
        TERM_DEPOSIT_NAME_CHANGE
    }

    /**
     * Private and read only by formatAnnualEffectiveRate, which turns null into an empty string.
     */
    @SerializedName("annualEffectiveRate")
    private var annualEffectiveRate: Double? = null

    /**
     * Read only through formatCapitalAmount, which uses both its currency and its value.
     */
    @SerializedName("capitalAmount")
    private var capitalAmount: AmountEntity? = null

    /**
     * Controls interestSettlementAccountId: null and true both suppress the interest settlement
     * account, and only false lets it through.
     */
    @SerializedName("capitalizationIndicator")
    var capitalizationIndicator: Boolean? = null

    @SerializedName("comment")
    private var comment: String? = null

    /**
     * Each entry compares by both id and idType, so two identifiers with the same id but different
     * types are not equal.
     */
    @SerializedName("contractIdentifiers")
    var contractIdentifiers: List<ContractIdentifiers>? = null

    @SerializedName("currentBalance")
    private var currentBalance: AmountEntity? = null

    @SerializedName("duration")
    var duration: String? = null

    /**
     * Dates stay raw strings here; nothing in this class parses or checks their format.
     */
    @SerializedName("endDate")
    var endDate: String? = null

    @SerializedName("holderNames")
    var holderNames: List<String>? = null

    @SerializedName("id")
    var id: String? = null

    /**
     * Only value feeds formatInterestRate; type takes part only in equality, hashing and toString.
     */
    @SerializedName("interestRate")
    private var interestRate: InterestRate? = null

    @SerializedName("productId")
    private var productId: String? = null

    @SerializedName("productName")
    private var productName: String? = null

    @SerializedName("productType")
    var productType: String? = null

    @SerializedName("startDate")
    var startDate: String? = null

    /**
     * Read only by capitalSettlementAccountId, and only when the renewal flag is false.
     */
    @SerializedName("capitalSettlementDetail")
    private var capitalSettlementDetail: CapitalSettlementDetail? = null

    @SerializedName("customerProductName")
    var customerProductName: String? = null

    @SerializedName("interestFrequency")
    var interestFrequency: InterestFrequency? = null

    @SerializedName("interestSettlementDetail")
    private var interestSettlementDetail: InterestSettlementDetail? = null

    @SerializedName("maturityAmount")
    private var maturityAmount: MaturityAmount? = null

    /**
     * formatNextInterestAmount uses only the first element of this list; later entries are kept
     * but not formatted here.
     */
    @SerializedName("nextInterestDetail")
    var nextInterestDetail: List<NextInterestDetail>? = null

    @SerializedName("relationType")
    private var relationType: String? = null

    /**
     * Its renewalIndicator controls capitalSettlementAccountId in the same way
     * capitalizationIndicator controls the interest account.
     */
    @SerializedName("renewalContractData")
    var renewalContractData: RenewalContractData? = null

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("statusReason")
    private var statusReason: String? = null

    /**
     * Declared with the ToDateEarnedInterestAmount type because accrued and earned interest share
     * the same currency-and-value shape.
     */
    @SerializedName("toDateAccruedInterestAmount")
    private var toDateAccruedInterestAmount: ToDateEarnedInterestAmount? = null

    @SerializedName("toDateEarnedInterestAmount")
    private var toDateEarnedInterestAmount: ToDateEarnedInterestAmount? = null

    @SerializedName("totalInterestAmount")
    private var totalInterestAmount: AmountEntity? = null

    @SerializedName("alerts")
    var alerts: List<GetTermDepositDetailResponse.Alert>? = null

    /**
     * Compared as exact, case-sensitive strings; a null list counts as no allowed features.
     */
    @SerializedName("allowedProductFeatures")
    private var allowedProductFeatures: List<String>? = null

    class Alert : Serializable {

        @SerializedName("type")
        var type: String? = null

        @SerializedName("action")
        var action: String? = null

        @SerializedName("code")
        var code: String? = null

        /**
         * Private, so the label shows up only in equals, hashCode and toString.
         */
        @SerializedName("label")
        private var label: String? = null

        /**
         * Compares all four fields; two nulls count as equal, so alerts with every field null are
         * equal to each other.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Alert) return false

            if (type != other.type) return false
            if (action != other.action) return false
            if (code != other.code) return false
            if (label != other.label) return false

            return true
        }

        /**
         * Combines the same four fields equals uses with the factor 31, so equal alerts always
         * hash alike; an alert with every field null hashes to 0.
         */
        override fun hashCode(): Int {
            var result = type?.hashCode() ?: 0
            result = 31 * result + (action?.hashCode() ?: 0)
            result = 31 * result + (code?.hashCode() ?: 0)
            result = 31 * result + (label?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Alert(type=$type, action=$action, code=$code, label=$label)"
        }
    }

    class ContractIdentifiers : Serializable {
        @SerializedName("id")
        var id: String? = null

        @SerializedName("idType")
        private var idType: String? = null

        /**
         * Equality needs both id and the private idType to match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ContractIdentifiers) return false

            if (id != other.id) return false
            if (idType != other.idType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id?.hashCode() ?: 0
            result = 31 * result + (idType?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ContractIdentifiers(id=$id, idType=$idType)"
        }
    }

    /**
     * Wraps a single Account; equality and hashing reduce to the account's, and a null account
     * hashes to 0.
     */
    class ExternalAccount : Serializable {
        @SerializedName("account")
        var account: Account? = null


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ExternalAccount) return false

            if (account != other.account) return false

            return true
        }

        override fun hashCode(): Int {
            return account?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "ExternalAccount(account=$account)"
        }


        /**
         * Its fields have no SerializedName, so Gson binds them by their own names, id and idType.
         */
        class Account : Serializable {

            private var id: String? = null

            private var idType: String? = null

            // Non-empty ids of type IBAN are returned formatted as an IBAN
            fun formattedId() = when (idType) {
                "IBAN" -> if (id.isNullOrEmpty()) {
                    // A null or empty id under type IBAN is returned unchanged, so null stays null
                    // and an empty string stays empty.
                    id
                } else {
                    // A formattedIban of null becomes "", which is non-null, so the settlement
                    // getters return "" and do not fall back to accountId.
                    IBAN(id.toString()).formattedIban ?: ""
                }
                else -> {
                    // Any other idType, including null, returns the raw id without formatting.
                    id
                }
            }


            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Account) return false

                if (id != other.id) return false
                if (idType != other.idType) return false

                return true
            }

            override fun hashCode(): Int {
                var result = id?.hashCode() ?: 0
                result = 31 * result + (idType?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "Account(id=$id, idType=$idType)"
            }


        }
    }

    /**
     * Declared inner, so each instance keeps a reference to its enclosing response, unlike the
     * other nested classes here.
     */
    inner class CapitalSettlementDetail : Serializable {

        @SerializedName("accountId")
        var accountId: String? = null

        @SerializedName("externalAccount")
        var externalAccount: ExternalAccount? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CapitalSettlementDetail) return false

            // Compares both the plain account id and the nested external account by content.
            if (accountId != other.accountId) return false
            if (externalAccount != other.externalAccount) return false

            return true
        }

        override fun hashCode(): Int {
            var result = accountId?.hashCode() ?: 0
            result = 31 * result + (externalAccount?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CapitalSettlementDetail(accountId=$accountId, externalAccount=$externalAccount)"
        }
    }

    /**
     * Only unit is public; value is private and appears only in equality, hashing and toString.
     */
    class InterestFrequency : Serializable {

        @SerializedName("unit")
        var unit: String? = null

        @SerializedName("value")
        private var value: Int? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InterestFrequency) return false

            if (unit != other.unit) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = unit?.hashCode() ?: 0
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "InterestFrequency(unit=$unit, value=$value)"
        }

        enum class FREQUENCY {
            NONE,
            MNTH,
            WEEK,
            DAYS,
            YEAR
        }
    }

    /**
     * Its name is the same as the foundation InterestRate, which is why formatRateValue refers to
     * the latter by its full package name.
     */
    class InterestRate : Serializable {
        @SerializedName("type")
        private var type: String? = null

        @SerializedName("value")
        var value: Double? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InterestRate) return false

            if (type != other.type) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type?.hashCode() ?: 0
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }


        override fun toString(): String {
            return "InterestRate(type=$type, value=$value)"
        }
    }

    /**
     * Has the same shape as CapitalSettlementDetail but is a plain nested class, and it is read by
     * interestSettlementAccountId.
     */
    class InterestSettlementDetail : Serializable {

        @SerializedName("accountId")
        var accountId: String? = null

        @SerializedName("externalAccount")
        var externalAccount: ExternalAccount? = null


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InterestSettlementDetail) return false

            if (accountId != other.accountId) return false
            if (externalAccount != other.externalAccount) return false

            return true
        }

        override fun hashCode(): Int {
            var result = accountId?.hashCode() ?: 0
            result = 31 * result + (externalAccount?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "InterestSettlementDetail(accountId=$accountId, externalAccount=$externalAccount)"
        }
    }

    /**
     * Read only through formatMaturityAmount; a null value yields an empty string even when
     * currency is set.
     */
    class MaturityAmount : Serializable {

        @SerializedName("currency")
        var currency: String? = null

        @SerializedName("value")
        var value: Double? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MaturityAmount) return false

            if (currency != other.currency) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = currency?.hashCode() ?: 0
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "MaturityAmount(currency=$currency, value=$value)"
        }
    }

    /**
     * One entry of the nextInterestDetail list; only interestAmount is formatted, and only for the
     * first entry.
     */
    class NextInterestDetail : Serializable {
        @SerializedName("date")
        var date: String? = null

        @SerializedName("interestAmount")
        var interestAmount: InterestAmount? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NextInterestDetail) return false

            if (date != other.date) return false
            if (interestAmount != other.interestAmount) return false

            return true
        }

        override fun hashCode(): Int {
            var result = date?.hashCode() ?: 0
            result = 31 * result + (interestAmount?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "NextInterestDetail(date=$date, interestAmount=$interestAmount)"
        }


        /**
         * Currency and value are passed separately to formatAmountValue rather than through
         * AmountEntity.
         */
        class InterestAmount : Serializable {
            @SerializedName("currency")
            var currency: String? = null

            @SerializedName("value")
            var value: Double? = null

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is InterestAmount) return false

                if (currency != other.currency) return false
                if (value != other.value) return false

                return true
            }

            override fun hashCode(): Int {
                var result = currency?.hashCode() ?: 0
                result = 31 * result + (value?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "InterestAmount(currency=$currency, value=$value)"
            }
        }
    }

    /**
     * A missing renewalIndicator compares and hashes like an explicit null, so it gives hash 0.
     */
    class RenewalContractData : Serializable {
        @SerializedName("renewalIndicator")
        var renewalIndicator: Boolean? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RenewalContractData) return false

            if (renewalIndicator != other.renewalIndicator) return false

            return true
        }

        override fun hashCode(): Int {
            return renewalIndicator?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "RenewalContractData(renewalIndicator=$renewalIndicator)"
        }
    }

    /**
     * Backs both toDateAccruedInterestAmount and toDateEarnedInterestAmount.
     */
    class ToDateEarnedInterestAmount : Serializable {

        @SerializedName("currency")
        var currency: String? = null

        @SerializedName("value")
        var value: Double? = null


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToDateEarnedInterestAmount) return false

            if (currency != other.currency) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = currency?.hashCode() ?: 0
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ToDateEarnedInterestAmount(currency=$currency, value=$value)"
        }


    }


    /**
     * Returns true only when some entry equals "TERM_DEPOSIT_NAME_CHANGE" exactly; for example
     * ["TERM_DEPOSIT_NAME_CHANGE"] gives true, while ["term_deposit_name_change"], an empty list
     * or null all give false.
     */
    fun hasTermDepositNameChange(): Boolean {
        return allowedProductFeatures?.any { it == TermDepositFeatures.TERM_DEPOSIT_NAME_CHANGE.name }
            ?: false

    }

    /**
     * Like every format method below, it returns "" rather than null when the source value is
     * missing, so callers can display the result directly.
     */
    fun formatAnnualEffectiveRate(): String {
        return formatRateValue(annualEffectiveRate)
    }

    /**
     * A missing capitalAmount object and a present object with a null value both produce "".
     */
    fun formatCapitalAmount(): String {
        return formatAmountValue(
            capitalAmount?.currency,
            capitalAmount?.value
        )
    }

    fun formatCurrentBalance(): String {
        return formatAmountValue(
            currentBalance?.currency,
            currentBalance?.value
        )
    }

    /**
     * Reads the accrued field; formatToDateEarnedInterestAmount reads the earned field, which has
     * the same type.
     */
    fun formatToDateAccruedInterestAmount(): String {
        return formatAmountValue(
            toDateAccruedInterestAmount?.currency,
            toDateAccruedInterestAmount?.value
        )
    }

    fun formatToDateEarnedInterestAmount(): String {
        return formatAmountValue(
            toDateEarnedInterestAmount?.currency,
            toDateEarnedInterestAmount?.value
        )
    }

    /**
     * Returns null unless capitalizationIndicator is exactly false. When it is false, it tries the
     * external account's formatted id first and then accountId. For example, with false, no
     * externalAccount and accountId "123", it returns "123". An external IBAN account with an
     * empty id returns "" and never reaches accountId.
     */
    fun interestSettlementAccountId(): String? {
        return when {
            capitalizationIndicator == null || capitalizationIndicator == true -> {
                null
            }
            else -> {
                // The elvis operator falls back to accountId only when the whole chain is null,
                // that is when the detail, the external account, its account or a non-IBAN id is
                // null.
                interestSettlementDetail?.externalAccount?.account?.formattedId()
                    ?: interestSettlementDetail?.accountId
            }
        }
    }

    /**
     * Formats only the rate's numeric value and ignores its type.
     */
    fun formatInterestRate(): String {
        return formatRateValue(interestRate?.value)
    }

    fun formatMaturityAmount(): String {
        return formatAmountValue(
            maturityAmount?.currency,
            maturityAmount?.value
        )
    }

    /**
     * Has the same structure as interestSettlementAccountId, but it is controlled by
     * renewalContractData.renewalIndicator. A missing renewalContractData counts as null and
     * suppresses the result.
     */
    fun capitalSettlementAccountId(): String? {
        return when {
            // Both null and true return null; only an explicit false goes on to look up the
            // capital settlement account.
            renewalContractData?.renewalIndicator == null || renewalContractData?.renewalIndicator == true -> {
                null
            }
            else -> {
                capitalSettlementDetail?.externalAccount?.account?.formattedId()
                    ?: capitalSettlementDetail?.accountId
            }
        }
    }

    /**
     * The local variable hides the property of the same name. firstOrNull makes a null or empty
     * list yield "" instead of throwing.
     */
    fun formatNextInterestAmount(): String {
        val nextInterestDetail = nextInterestDetail?.firstOrNull()
        return formatAmountValue(
            nextInterestDetail?.interestAmount?.currency,
            nextInterestDetail?.interestAmount?.value
        )
    }

    fun formatTotalInterestAmount(): String {
        return formatAmountValue(
            totalInterestAmount?.currency,
            totalInterestAmount?.value
        )
    }


    /**
     * Builds a foundation Amount only when value is non-null; otherwise it returns "" whatever the
     * currency is. The currency is optional: when it is null, setCurrency is skipped and the
     * builder keeps whatever currency it would otherwise use.
     */
    private fun formatAmountValue(currency: String?, value: Double?): String {
        return value?.let {
            Amount.Builder()
                .setAmount(it)
                .apply {
                    // This inner it is the currency and shadows the outer it, which is the amount
                    // value.
                    currency?.let {
                        setCurrency(it)
                    }
                }
                .build()
                .formatAmount(true)
        } ?: ""
    }

    /**
     * The Double is passed as its Kotlin text form, so 2.5 arrives as "2.5". The fully qualified
     * name avoids the nested InterestRate class, which would otherwise take precedence here.
     */
    private fun formatRateValue(rateValue: Double?): String {
        return rateValue?.let {
            com.lornedor.foundation.common.entity.InterestRate(rateValue.toString()).formatRate()
        } ?: ""
    }


    /**
     * Lists every field, including the private ones; nested objects print through their own
     * toString overrides.
     */
    override fun toString(): String {
        return "GetTermDepositDetailResponse(annualEffectiveRate=$annualEffectiveRate, capitalAmount=$capitalAmount, capitalizationIndicator=$capitalizationIndicator, comment=$comment, contractIdentifiers=$contractIdentifiers, currentBalance=$currentBalance, duration=$duration, endDate=$endDate, holderNames=$holderNames, id=$id, interestRate=$interestRate, productId=$productId, productName=$productName, productType=$productType, startDate=$startDate, capitalSettlementDetail=$capitalSettlementDetail, customerProductName=$customerProductName, interestFrequency=$interestFrequency, interestSettlementDetail=$interestSettlementDetail, maturityAmount=$maturityAmount, nextInterestDetail=$nextInterestDetail, relationType=$relationType, renewalContractData=$renewalContractData, status=$status, statusReason=$statusReason, toDateAccruedInterestAmount=$toDateAccruedInterestAmount, toDateEarnedInterestAmount=$toDateEarnedInterestAmount, totalInterestAmount=$totalInterestAmount, alerts=$alerts, allowedProductFeatures=$allowedProductFeatures)"
    }

    /**
     * Compares all thirty fields. Nested objects compare by content through their equals
     * overrides, and lists compare element by element in order, so the same alerts in a different
     * order make two responses unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetTermDepositDetailResponse) return false

        if (annualEffectiveRate != other.annualEffectiveRate) return false
        if (capitalAmount != other.capitalAmount) return false
        if (capitalizationIndicator != other.capitalizationIndicator) return false
        if (comment != other.comment) return false
        if (contractIdentifiers != other.contractIdentifiers) return false
        if (currentBalance != other.currentBalance) return false
        if (duration != other.duration) return false
        if (endDate != other.endDate) return false
        if (holderNames != other.holderNames) return false
        if (id != other.id) return false
        if (interestRate != other.interestRate) return false
        if (productId != other.productId) return false
        if (productName != other.productName) return false
        if (productType != other.productType) return false
        if (startDate != other.startDate) return false
        if (capitalSettlementDetail != other.capitalSettlementDetail) return false
        if (customerProductName != other.customerProductName) return false
        if (interestFrequency != other.interestFrequency) return false
        if (interestSettlementDetail != other.interestSettlementDetail) return false
        if (maturityAmount != other.maturityAmount) return false
        if (nextInterestDetail != other.nextInterestDetail) return false
        if (relationType != other.relationType) return false
        if (renewalContractData != other.renewalContractData) return false
        if (status != other.status) return false
        if (statusReason != other.statusReason) return false
        if (toDateAccruedInterestAmount != other.toDateAccruedInterestAmount) return false
        if (toDateEarnedInterestAmount != other.toDateEarnedInterestAmount) return false
        if (totalInterestAmount != other.totalInterestAmount) return false
        if (alerts != other.alerts) return false
        if (allowedProductFeatures != other.allowedProductFeatures) return false

        return true
    }

    /**
     * Hashes the same thirty fields that equals compares, in the same order, with the factor 31,
     * so equal responses always hash alike; a null field adds 0 before the next multiplication.
     */
    override fun hashCode(): Int {
        var result = annualEffectiveRate?.hashCode() ?: 0
        result = 31 * result + (capitalAmount?.hashCode() ?: 0)
        result = 31 * result + (capitalizationIndicator?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (contractIdentifiers?.hashCode() ?: 0)
        result = 31 * result + (currentBalance?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + (holderNames?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (interestRate?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (productName?.hashCode() ?: 0)
        result = 31 * result + (productType?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (capitalSettlementDetail?.hashCode() ?: 0)
        result = 31 * result + (customerProductName?.hashCode() ?: 0)
        result = 31 * result + (interestFrequency?.hashCode() ?: 0)
        result = 31 * result + (interestSettlementDetail?.hashCode() ?: 0)
        result = 31 * result + (maturityAmount?.hashCode() ?: 0)
        result = 31 * result + (nextInterestDetail?.hashCode() ?: 0)
        result = 31 * result + (relationType?.hashCode() ?: 0)
        result = 31 * result + (renewalContractData?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (statusReason?.hashCode() ?: 0)
        result = 31 * result + (toDateAccruedInterestAmount?.hashCode() ?: 0)
        result = 31 * result + (toDateEarnedInterestAmount?.hashCode() ?: 0)
        result = 31 * result + (totalInterestAmount?.hashCode() ?: 0)
        result = 31 * result + (alerts?.hashCode() ?: 0)
        result = 31 * result + (allowedProductFeatures?.hashCode() ?: 0)
        return result
    }


}
