/*
 * Holds one customer address as Gson-mapped nullable strings, plus attached documents and chosen
 * dropdown values, and turns it into either a plain map or an org.json object. The two outputs
 * differ. toMap writes a fixed key set that leaves out address type and coordinates but keeps null
 * entries. toJsonObject goes through Gson, so it carries every field under its serialized name.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import org.json.JSONObject

/**
 * All properties default to null, so Gson and callers can build a partial address. Only
 * addressType is public; the other fields are reachable only through the two converters.
 */
data class CustomerAddress(
    @SerializedName("address_line_one") private val addressLineOne: String? = null,
    @SerializedName("address_line_two") private val addressLineTwo: String? = null,
    @SerializedName("address_line_three") private val addressLineThree: String? = null,
    @SerializedName("address_line_four") private val addressLineFour: String? = null,
    @SerializedName("address_line_five") private val addressLineFive: String? = null,
    @SerializedName("address_line_six") private val addressLineSix: String? = null,
    @SerializedName("room") private val room: String? = null,
    @SerializedName("building_name") private val buildingName: String? = null,
    @SerializedName("street_name") private val streetName: String? = null,
    @SerializedName("town_name") private val townName: String? = null,
    @SerializedName("town_location_name") private val townLocationName: String? = null,
    @SerializedName("country") private val country: String? = null,
    @SerializedName("post_code") private val postCode: String? = null,
    @SerializedName("building_number") private val buildingNumber: String? = null,
    @SerializedName("district_name") private val districtName: String? = null,
    @SerializedName("company_department") private val companyDepartment: String? = null,
    @SerializedName("company_sub_department") private val companySubDepartment: String? = null,
    @SerializedName("floor") private val floor: String? = null,
    @SerializedName("post_box") private val postBox: String? = null,
    @SerializedName("country_sub_division") private val countrySubDivision: String? = null,
    @SerializedName("address_type") val addressType: String? = null,
    @SerializedName("latitude") private val latitude: String? = null,
    @SerializedName("longitude") private val longitude: String? = null,
    @SerializedName("documents") private val addressDocuments: List<AddressDocuments>? = null,
    @SerializedName("selected_drop_down_value") private val dropdownValue: List<AddressDropdownSelectedValue>? = null
) {
    // Keys repeat the @SerializedName strings by hand, so renaming an annotation does not change
    // this map. address_type, latitude and longitude are absent. A null field still appears as a
    // key with a null value. The documents and dropdown lists go in as list objects, not as JSON.
    fun toMap() = hashMapOf(
        "address_line_one" to addressLineOne,
        "address_line_two" to addressLineTwo,
        "address_line_three" to addressLineThree,
        "address_line_four" to addressLineFour,
        "address_line_five" to addressLineFive,
        "address_line_six" to addressLineSix,
        "room" to room,
        "building_name" to buildingName,
        "street_name" to streetName,
        "town_name" to townName,
        "town_location_name" to townLocationName,
        "country" to country,
        "post_code" to postCode,
        "building_number" to buildingNumber,
        "district_name" to districtName,
        "company_department" to companyDepartment,
        "company_sub_department" to companySubDepartment,
        "floor" to floor,
        "post_box" to postBox,
        "country_sub_division" to countrySubDivision,
        "documents" to addressDocuments,
        "selected_drop_down_value" to dropdownValue
    )

    // Gson also reads the private fields and uses the annotated names. With a default Gson, null
    // fields are dropped, so an address with only town_name set yields a one-key object.
    fun toJsonObject() = JSONObject(Gson().toJson(this))
}
