/*
 * Holds a customer's profile as Gson fills it from a JSON object, using the snake_case key named
 * in each annotation. Only first name, city, postal code, the CBS identifier and partner
 * references can be read from outside. The other fields are private, but they still count in
 * equality, hashing and the string form. Equality and hashing are written by hand over all
 * eighteen fields, so two separately parsed objects with the same content compare equal and hash
 * alike.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

import com.google.gson.annotations.SerializedName

class CustomerAttributes {
    /**
     * Every field starts as null, and Gson sets a field only from its matching key, so null means
     * the key was absent or held null.
     */
    @SerializedName("salutation")
    private var salutation: String? = null

    @SerializedName("first_name")
    val firstName: String? = null

    @SerializedName("last_name")
    private var lastName: String? = null

    @SerializedName("email")
    private var email: String? = null

    @SerializedName("mobile_number")
    private var mobileNumber: String? = null

    @SerializedName("date_of_birth")
    private var dateOfBirth: String? = null

    @SerializedName("birthplace")
    private var birthplace: String? = null

    @SerializedName("nationality")
    private var nationality: String? = null

    @SerializedName("street")
    private var street: String? = null

    @SerializedName("city")
    val city: String? = null

    @SerializedName("state")
    private var state: String? = null

    @SerializedName("postal_code")
    val postalCode: String? = null

    @SerializedName("country")
    private var country: String? = null

    @SerializedName("category")
    private var category: String? = null

    @SerializedName("cbs_identifier")
    val cbsIdentifier: String? = null

    @SerializedName("dbs_identifier")
    private var dbsIdentifier: String? = null

    @SerializedName("legal_name")
    private var legalName: String? = null

    /**
     * Compared with List equality, so two lists match only if they hold equal
     * PartnerCustomerReference elements in the same order.
     */
    @SerializedName("partner_customer_references")
    val partnerCustomerReferences: List<PartnerCustomerReference>? = null

    /**
     * Checks identity first, then rejects null and other types; nullable fields are compared with
     * ==, so two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerAttributes) return false

        return salutation == other.salutation &&
                firstName == other.firstName &&
                lastName == other.lastName &&
                email == other.email &&
                mobileNumber == other.mobileNumber &&
                dateOfBirth == other.dateOfBirth &&
                birthplace == other.birthplace &&
                nationality == other.nationality &&
                street == other.street &&
                city == other.city &&
                state == other.state &&
                postalCode == other.postalCode &&
                country == other.country &&
                category == other.category &&
                cbsIdentifier == other.cbsIdentifier &&
                dbsIdentifier == other.dbsIdentifier &&
                legalName == other.legalName &&
                partnerCustomerReferences == other.partnerCustomerReferences
    }

    /**
     * Folds each field in the same order as equals, multiplying by 31 and counting null as 0, so
     * equal objects hash equal. For example, if only firstName is set, with hash h, the result is
     * h times 31 to the sixteenth power, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = salutation?.hashCode() ?: 0
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (mobileNumber?.hashCode() ?: 0)
        result = 31 * result + (dateOfBirth?.hashCode() ?: 0)
        result = 31 * result + (birthplace?.hashCode() ?: 0)
        result = 31 * result + (nationality?.hashCode() ?: 0)
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (postalCode?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (cbsIdentifier?.hashCode() ?: 0)
        result = 31 * result + (dbsIdentifier?.hashCode() ?: 0)
        result = 31 * result + (legalName?.hashCode() ?: 0)
        result = 31 * result + (partnerCustomerReferences?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field in declaration order, including the private ones, so the output holds all
     * the parsed values.
     */
    override fun toString(): String {
        return "CustomerAttributes(salutation=$salutation, firstName=$firstName, lastName=$lastName, email=$email, mobileNumber=$mobileNumber, dateOfBirth=$dateOfBirth, birthplace=$birthplace, nationality=$nationality, street=$street, city=$city, state=$state, postalCode=$postalCode, country=$country, category=$category, cbsIdentifier=$cbsIdentifier, dbsIdentifier=$dbsIdentifier, legalName=$legalName, partnerCustomerReferences=$partnerCustomerReferences)"
    }


}
