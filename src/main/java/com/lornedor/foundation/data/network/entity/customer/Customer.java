/*
 * Customer profile data, filled either by Gson from the JSON keys named in each field's annotation
 * or by copying selected attributes out of a CustomerDto. Only some fields have getters.
 * getCountry and getDisplayName derive readable values from the stored address country and name
 * fields. The class is Serializable, so it can be passed or stored as a whole object.
 */
package com.lornedor.foundation.data.network.entity.customer;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.lornedor.foundation.common.entity.CountriesFactory;

import java.io.Serializable;

/**
 * Customer class for the SBSFoundation Customer API management
 */
public class Customer implements Serializable {
    @SerializedName("birthplace")
    private String birthplace;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("nativecity")
    private String nativecity;

    @SerializedName("maiden_name")
    private String maidenName;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("nationality")
    private String nationality;

    @SerializedName("preferred_language")
    private String preferredLanguage;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("adr_phone")
    private String adrPhone;

    @SerializedName("adr_mobile")
    private String adrMobile;

    @SerializedName("adr_fax")
    private String adrFax;

    @SerializedName("adr_businessphone")
    private String adrBusinessphone;

    @SerializedName("adr_city")
    private String adrCity;

    @SerializedName("adr_country")
    private String adrCountry;

    @SerializedName("adr_post_code")
    private String adrPostCode;

    @SerializedName("adr_street")
    private String adrStreet;

    @SerializedName("adr_street_number")
    private String adrStreetNumber;

    @SerializedName("adr_street_nr")
    private String adrStreetNr;

    @SerializedName("gender")
    private String gender;

    @SerializedName("sex")
    private String sex;

    @SerializedName("country_of_birth")
    private String countryOfBirth;

    @SerializedName("title")
    private String title;

    @SerializedName("account_type")
    private String accountType;

    @SerializedName("additional_first_name")
    private String additionalFirstName;

    @SerializedName("affiliate_uid")
    private String affiliateUid;

    @SerializedName("id")
    private String id;

    @SerializedName("nick")
    private String nick;

    /**
     * Boxed and marked nullable, so an absent community_tos key leaves it null rather than false.
     */
    @SerializedName("community_tos")
    @Nullable
    private Boolean acceptTermsAndConditions;

    @SerializedName("community_user_picture")
    private String communityUserPicture;

    /**
     * Boxed Boolean, so a missing is_verified key stays null instead of defaulting to false.
     */
    @SerializedName("is_verified")
    private Boolean isVerified;

    /**
     * Has no SerializedName annotation, so Gson maps it by the field name itself; the DTO
     * constructor is the other place that fills it.
     */
    private String customerNumber;

    /**
     * Creates a customer with every field null.
     */
    public Customer() {

    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getAdrCity() {
        return adrCity;
    }

    public String getAdrMobile() {
        return adrMobile;
    }

    public String getAdrPostCode() {
        return adrPostCode;
    }

    public String getAdrStreet() {
        return adrStreet;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * A value of exactly two characters is treated as a country code and replaced by the name
     * CountriesFactory returns for it. Any other length, or null, comes back unchanged, so a
     * stored full country name passes straight through.
     */
    public String getCountry() {
        if (adrCountry != null && adrCountry.length() == 2)
            return CountriesFactory.getCountryByCode(adrCountry).getName();
        else
            return adrCountry;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Joins whichever name parts are present. Both parts give "first last", one part gives just
     * that part, and neither gives the fixed placeholder text; for example, a first name "Jo" with
     * no last name returns "Jo".
     */
    public String getDisplayName() {
        if (firstName == null && lastName == null) {
            return "no contact name";
        }
        if (lastName == null) {
            return firstName;
        } else if (firstName == null) {
            return lastName;
        }
        return firstName + " " + lastName;
    }

    /**
     * Copies twelve attributes from the DTO's data attributes, and every other field, such as
     * title, gender or the community fields, stays null. The DTO, its data and its attributes must
     * all be non-null, since each line dereferences them.
     */
    public Customer(CustomerDto dto){
        this.email = dto.getData().getAttributes().getEmail();
        this.adrMobile = dto.getData().getAttributes().getAdrMobile();
        this.adrCity = dto.getData().getAttributes().getAdrCity();
        this.adrCountry =dto.getData().getAttributes().getAdrCountry();
        this.adrPostCode = dto.getData().getAttributes().getAdrPostCode();
        this.adrStreet = dto.getData().getAttributes().getAdrStreet();
        this.customerNumber = dto.getData().getAttributes().getCustomerNumber();
        this.birthplace = dto.getData().getAttributes().getBirthplace();
        this.birthday = dto.getData().getAttributes().getBirthday();
        this.firstName = dto.getData().getAttributes().getFirstName();
        this.lastName = dto.getData().getAttributes().getLastName();
        this.nationality = dto.getData().getAttributes().getNationality();
    }
}
