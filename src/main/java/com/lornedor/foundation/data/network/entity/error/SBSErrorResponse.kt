/*
 * Models a structured error body: a list of feedback entries plus a return code, ticket id and
 * trace id, with JSON names given by @SerializedName. The query methods filter the feedbacks by
 * TYPE. The first-entry checks go through the getFeedbackAt extension, so an empty list yields
 * false instead of throwing. Feedback and Parameters are the nested entries, and each compares by
 * value over all of its fields.
 */
package com.lornedor.foundation.data.network.entity.error

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SBSErrorResponse : Serializable {

    /**
     * Every lateinit property here has a private setter that the class never calls, so it is
     * filled only by reflection during deserialization; reading one whose key was absent throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("feedbacks")
    lateinit var feedbacks: List<Feedback>
        private set

    @SerializedName("returnCode")
    lateinit var returnCode: SEVERITY
        private set

    @SerializedName("ticketId")
    lateinit var ticketId: String
        private set

    @SerializedName("traceId")
    lateinit var traceId: String
        private set

    /**
     * For feedbacks of types [BUS, SEC, BUS], the business list has two entries, so this returns
     * true and hasSingleBusinessFeedback returns false.
     */
    fun hasMultipleBusinessFeedbacks() : Boolean {
        return getBusinessFeedbacks().size > 1
    }

    /**
     * Builds a new filtered list on each call and keeps the original order.
     */
    fun getBusinessFeedbacks() : List<Feedback> {
        return this.feedbacks.filter { it.type == TYPE.BUSINESS }
    }

    val businessFeedbacks: List<Feedback>
        @JvmName("businessFeedbacks") get() = getBusinessFeedbacks()

    /**
     * Only the entry at index 0 is checked, so a security feedback later in the list returns
     * false, and so does an empty list.
     */
    fun isFirstFeedbackSecurity() : Boolean {
        return getFeedbackAt(0)?.type == TYPE.SECURITY
    }

    fun hasSingleBusinessFeedback() : Boolean {
        return getBusinessFeedbacks().size == 1
    }

    fun isFirstFeedbackTechnical() = getFeedbackAt(0)?.type == TYPE.TECHNICAL

    class Feedback : Serializable {

        @SerializedName("code")
        lateinit var code: String
            private set

        @SerializedName("label")
        lateinit var label: String
            private set

        @SerializedName("origin")
        lateinit var origin: String
            private set

        /**
         * The only nullable field; equals and hashCode treat a null list as a value of its own and
         * hash it as 0.
         */
        @SerializedName("parameters")
        var parameters: List<Parameters>? = null
            private set

        @SerializedName("severity")
        lateinit var severity: SEVERITY
            private set

        @SerializedName("source")
        lateinit var source: String
            private set

        @SerializedName("spanId")
        lateinit var spanId: String
            private set

        @SerializedName("type")
        lateinit var type: TYPE
            private set

        /**
         * Compares all eight fields; the parameters lists match element by element through
         * Parameters.equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Feedback) return false

            if (code != other.code) return false
            if (label != other.label) return false
            if (origin != other.origin) return false
            if (parameters != other.parameters) return false
            if (severity != other.severity) return false
            if (source != other.source) return false
            if (spanId != other.spanId) return false
            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            var result = code.hashCode()
            result = 31 * result + label.hashCode()
            result = 31 * result + origin.hashCode()
            result = 31 * result + (parameters?.hashCode() ?: 0)
            result = 31 * result + severity.hashCode()
            result = 31 * result + source.hashCode()
            result = 31 * result + spanId.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        override fun toString(): String {
            return "Feedback(code=$code, label=$label, origin=$origin, parameters=$parameters, severity=$severity," +
                    " source=$source, spanId=$spanId, type=$type)"
        }

    }

    class Parameters : Serializable {

        @SerializedName("code")
        lateinit var code: String
            private set

        @SerializedName("value")
        lateinit var value: String
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Parameters) return false

            if (code != other.code) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = code.hashCode()
            result = 31 * result + value.hashCode()
            return result
        }

        override fun toString(): String {
            return "Parameters(code=$code, value=$value)"
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SBSErrorResponse) return false

        if (feedbacks != other.feedbacks) return false
        if (returnCode != other.returnCode) return false
        if (ticketId != other.ticketId) return false
        if (traceId != other.traceId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = feedbacks.hashCode()
        result = 31 * result + returnCode.hashCode()
        result = 31 * result + ticketId.hashCode()
        result = 31 * result + traceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "SBSErrorResponse(feedbacks=$feedbacks, returnCode=$returnCode, ticketId=$ticketId, traceId=$traceId)"
    }

    /**
     * The annotation names are the wire values read into type; each one maps to the constant below
     * it.
     */
    enum class TYPE {
        @SerializedName("BUS")
        BUSINESS,

        @SerializedName("SEC")
        SECURITY,

        @SerializedName("TEC")
        TECHNICAL
    }

    enum class SEVERITY {
        @SerializedName("ERROR")
        ERROR,

        @SerializedName("WARN")
        WARN,

        @SerializedName("INFO")
        INFO
    }

}
