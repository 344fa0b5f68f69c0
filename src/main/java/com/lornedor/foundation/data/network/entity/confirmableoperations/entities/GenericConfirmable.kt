/*
 * Describes, as Gson-mapped data classes, the nested JSON of a confirmable operation response: a
 * list of included entries, each with attributes and a client relationship, plus a Payload
 * carrying update attributes. Every nested type is Serializable, because Java serialization of an
 * outer object also writes its fields. As data classes, equals and hashCode cover private fields
 * too.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations.entities

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * JSon object reference of a confirmable operation data response
 */
data class GenericConfirmable(
    @SerializedName("included")
    private val included: List<Included>
) : Serializable {
    /**
     * One element of the included array. The id and type name it, attributes hold its content, and
     * relationships point to its client.
     */
    data class Included(
        @SerializedName("id")
        private val id: String,

        @SerializedName("type")
        private val type: String,

        @SerializedName("attributes")
        private val attributes: Attributes,

        @SerializedName("relationships")
        private val relationships: Relationships
    ) : Serializable {

        /**
         * Every field is nullable, so an absent key leaves null. The top-level Included class also
         * uses this type for its attributes key, and completionDetails is the only field readable
         * outside.
         */
        data class Attributes(
            @SerializedName("amount")
            private val amount: String?,

            @SerializedName("currency")
            private val currency: String?,

            @SerializedName("beneficiary")
            private val beneficiary: Beneficiary?,

            @SerializedName("subject")
            private val subject: String?,

            @SerializedName("scheduled_date")
            private val scheduled_date: String?,

            @SerializedName("start_date")
            private val start_date: String?,

            @SerializedName("end_date")
            private val end_date: String?,

            @SerializedName("rhythm")
            private val rhythm: String?,

            @SerializedName("details")
            private val details: Details?,

            @SerializedName("name")
            private val name: String?,

            @SerializedName("iban")
            private val iban: String?,

            @SerializedName("email")
            private val email: String?,

            @SerializedName("mobile_phone_number")
            private val phone: String?,

            @SerializedName("completion_details")
            val completionDetails: CompletionDetails?
        ) : Serializable {
            /**
             * Beneficiary object under attributes. Property names keep the JSON's snake_case.
             */
            data class Beneficiary(
                @SerializedName("name")
                private val name: String,

                @SerializedName("email")
                private val email: String?,

                @SerializedName("mobile_phone_number")
                private val mobile_phone_number: String?,

                @SerializedName("iban")
                private val iban: String?
            ) : Serializable

            /**
             * Sender-side transfer details. Amount, currency, sender_name and sender_iban are
             * declared non-null; subject and sender_bic are nullable.
             */
            data class Details(
                @SerializedName("amount")
                private val amount: String,

                @SerializedName("currency")
                private val currency: String,

                @SerializedName("subject")
                private val subject: String?,

                @SerializedName("sender_name")
                private val sender_name: String,

                @SerializedName("sender_iban")
                private val sender_iban: String,

                @SerializedName("sender_bic")
                private val sender_bic: String?
            ) : Serializable

            /**
             * The only public part of the attributes. expiresIn is kept as the Int it was sent as,
             * with no conversion.
             */
            data class CompletionDetails(
                @SerializedName("beneficiary_customer")
                val beneficiaryCustomer: Boolean,

                @SerializedName("expires_in")
                val expiresIn: Int
            ) : Serializable
        }

        /**
         * Ties the entry to its client through a nested data object that holds only an id and a
         * type.
         */
        data class Relationships(
            @SerializedName("client")
            private val client: Client
        ) : Serializable {

            data class Client(
                @SerializedName("data")
                private val data: Data
            ) : Serializable {

                /**
                 * Client reference pair. It is a separate type from the entities-level Data class,
                 * even though both share the name.
                 */
                data class Data(
                    @SerializedName("id")
                    private val id: String,

                    @SerializedName("type")
                    private val type: String
                ) : Serializable
            }
        }
    }

    /**
     * Wraps an update_attributes object. None of GenericConfirmable's own fields refer to it.
     */
    data class Payload(
        @SerializedName("update_attributes")
        val updatedAttributes: UpdatedAttributes?
    ) : Serializable

    /**
     * Carries the reference id from update_attributes, and is null when that key is absent.
     */
    data class UpdatedAttributes(
        @SerializedName("reference_id")
        val referenceID: String?
    ) : Serializable
}
