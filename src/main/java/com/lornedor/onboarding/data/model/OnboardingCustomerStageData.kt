/*
 * Holds a customer's onboarding stage record as parsed from JSON by Gson, and flattens it into a
 * snake_case HashMap through toMap. toMap first copies the scalar fields and the income group. It
 * then builds tax residency records, liability objects and document objects in local lists, and
 * adds one entry per identity type. Only after that does it walk the custom fields, which attach
 * values to those already built lists and maps by id or by type. The private helpers all write
 * into maps and lists that toMap creates and passes in, and the lists are stored into the result
 * at the end.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor defaults most properties to null, but taxResidentCountries and customFields have
 * no default, so a direct construction must pass them, possibly as null. Several properties, such
 * as the names, email, uid, referenceId, state and status, are read into the object but are not
 * written by toMap.
 */
@Suppress("ConstructorParameterNaming")
data class OnboardingCustomerStageData(
    @SerializedName("first_name") private var firstName: String? = null,
    @SerializedName("last_name") private var lastName: String? = null,
    @SerializedName("email") private var email: String? = null,
    @SerializedName("user_name") private var userName: String? = null,
    @SerializedName("phone") private var phone: String? = null,
    @SerializedName("uid") private var uid: String? = null,
    @SerializedName("date_of_birth")
    private var dateOfBirth: String? = null,
    @SerializedName("full_name")
    val fullName: String? = null,
    @SerializedName("verification_url")
    val verificationUrl: String? = null,
    @SerializedName("gender")
    private var gender: String? = null,
    @SerializedName("nationality")
    private var nationality: String? = null,
    @SerializedName("other_nationality")
    private var otherNationality: String? = null,
    @SerializedName("place_of_birth")
    private var placeOfBirth: String? = null,
    @SerializedName("mobile_number")
    private var mobileNumber: String? = null,
    @SerializedName("salutation")
    private var salutation: String? = null,
    @SerializedName("home")
    var home: CustomerAddress? = null,
    @SerializedName("residential")
    var residential: CustomerAddress? = null,
    @SerializedName("office")
    var office: CustomerAddress? = null,
    @SerializedName("employment_type")
    private var employmentType: String? = null,
    @SerializedName("employer_name")
    private var employerName: String? = null,
    @SerializedName("field_sector")
    private var fieldSector: String? = null,
    @SerializedName("profession")
    private var profession: String? = null,
    @SerializedName("company_name")
    private var companyName: String? = null,
    @SerializedName("trade_license_number")
    private var tradeLicenseNumber: String? = null,
    @SerializedName("shareholder")
    private var shareholder: String? = null,
    @SerializedName("ownership")
    private var ownership: String? = null,
    @SerializedName("country_of_operation")
    private var countryOfOperation: String? = null,
    @SerializedName("student_id")
    private var studentId: String? = null,
    @SerializedName("institution_name")
    private var institutionName: String? = null,
    @SerializedName("currency")
    private var currency: String? = null,
    @SerializedName("monthly_income")
    private var monthlyIncome: String? = null,
    @SerializedName("basic_salary")
    private var basicSalary: String? = null,
    @SerializedName("hra")
    private var hra: String? = null,
    @SerializedName("conveyance_allowance")
    private var conveyanceAllowance: String? = null,
    @SerializedName("years_of_experience")
    private var yearsOfExperience: String? = null,
    @SerializedName("percentage_held")
    private var percentageHeld: String? = null,
    @SerializedName("annual_turnover_income")
    private var annualTurnoverIncome: String? = null,
    @SerializedName("date_of_joining")
    private var dateOfJoining: String? = null,
    @SerializedName("date_of_establishment")
    private var dateOfEstablishment: String? = null,
    @SerializedName("pension_income")
    private var pensionIncome: String? = null,
    @SerializedName("property_income")
    private var propertyIncome: String? = null,
    @SerializedName("additional_income")
    private var additionalIncome: String? = null,
    @SerializedName("realestate_income")
    private var realestateIncome: String? = null,
    @SerializedName("non_realestate_income")
    private var nonRealestateIncome: String? = null,
    @SerializedName("total_assets")
    private var totalAssets: String? = null,
    @SerializedName("documents")
    private var documents: List<Document>? = null,
    @SerializedName("liabilities")
    var liabilities: List<Liability>? = null,

    @SerializedName("reference_id") var referenceId: String? = null,
    @SerializedName("state") var state: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName(
        "status_reason",
    ) var statusReason: String? = null,
    @SerializedName(
        "us_resident",
    ) private var usResident: String? = null,
    @SerializedName(
        "tax_resident_countries",
    ) private var taxResidentCountries: JsonArray?,
    @SerializedName(
        "custom_fields",
    ) private var customFields: JsonObject?,
    @SerializedName(
        "ids",
    ) private var ids: ArrayList<OnboardingCustomerIDInfo>? = null,
    @SerializedName(
        "consents",
    ) private var consents: List<OnboardingConsentsResponse>? = null,

) {

    // Builds one JSONObject per document with id, document_type, content_type and a nested file
    // object holding the url. The file object is added even when file is null, and org.json leaves
    // out any key whose value is null. A null documents list adds nothing.
    private fun fillDocumentsJson(documentList: MutableList<Any>) {
        this.documents?.forEach {
            val documentJson = JSONObject()
            documentJson.put("id", it.id)
            documentJson.put("document_type", it.documentType)
            documentJson.put("content_type", it.contentType)
            val fileJson = JSONObject()
            fileJson.put("url", it.file?.url)
            documentJson.put("file", fileJson)
            documentList.add(documentJson)
        }
    }

    private fun fillLiabilitiesJson(liabilityJsonObjectList: MutableList<Any>) {
        // Suffixes each liability's keys with its list position, so the liability at index 2 gets
        // amount_2, start_date_2 and so on, while id stays unsuffixed. The id is turned into text
        // so fillCustomFieldsArray can compare it with a liability_id string; a null liabilityId
        // becomes the text null.
        this.liabilities?.forEachIndexed { index, element ->
            val liabilityJsonObject = JSONObject()
            liabilityJsonObject.put("liability_type_".plus(index), element.liabilityType)
            liabilityJsonObject.put("currency_".plus(index), element.currency)
            liabilityJsonObject.put("amount_".plus(index), element.amount)
            liabilityJsonObject.put("installment_amount_".plus(index), element.installmentAmount)
            liabilityJsonObject.put("installment_months_".plus(index), element.installmentMonths)
            liabilityJsonObject.put("credit_card_limit_".plus(index), element.creditCardLimit)
            liabilityJsonObject.put("start_date_".plus(index), element.startDate)
            liabilityJsonObject.put("maturity_date_".plus(index), element.maturityDate)
            liabilityJsonObject.put("id", element.liabilityId.toString())
            liabilityJsonObjectList.add(liabilityJsonObject)
        }
    }

    private fun fillTaxResidency(
        result: HashMap<String, Any?>,
        taxResidentCountriesHashMap: ArrayList<HashMap<String, Any?>>,
    ) {
        result["us_resident"] = this.usResident
        taxResidentCountries.let {
            // Each Gson element is reparsed as an org.json object, and get("country") throws if an
            // entry has no country. US entries are not kept in the list: their TIN fields are
            // lifted to the top level of result, so with several US entries the last one wins.
            it?.forEach { item ->
                val taxResidency = JSONObject(item.toString())
                // Non-US entries are copied with every value turned into text, so a numeric id
                // such as 7 becomes "7" and can match the string tax_resident_country_id looked up
                // later.
                if (taxResidency.get("country") != "US") {
                    val singleTaxRecordHashMap = hashMapOf<String, Any?>()
                    taxResidency.keys().forEach { key ->
                        singleTaxRecordHashMap[key] = taxResidency.get(key).toString()
                    }
                    taxResidentCountriesHashMap.add(singleTaxRecordHashMap)
                } else {
                    // org.json opt gives null if "tin_number" or "no_tin_reason" is absent from a "US"
                    // entry.
                    result["tin_number"] = taxResidency.opt("tin_number")?.toString()
                    result["no_tin_reason"] = taxResidency.opt("no_tin_reason")?.toString()
                }
            }
        }
    }

    private fun fillCustomFieldsArray(
        key: String,
        customFieldJsonArray: JSONArray,
        liabilityJsonObjectList: MutableList<Any>,
        taxResidentCountriesHashMap: ArrayList<HashMap<String, Any?>>,
        result: HashMap<String, Any?>,
    ) {
        // Every element must be a JSON object, and every branch here needs a value string,
        // otherwise org.json throws. The three checks are independent, so one item carrying both
        // liability_id and type updates a liability and a result group.
        repeat(customFieldJsonArray.length()) {
            val item = customFieldJsonArray.getJSONObject(it)
            if (item.has("liability_id")) {
                val liabilityId = item.getString("liability_id")
                // A liability_id can match more than one liability object, and each match gets the
                // field under its own positional suffix.
                liabilityJsonObjectList.filter { liabilityJsonObject ->
                    liabilityJsonObject as JSONObject
                    liabilityJsonObject.has("id") && liabilityJsonObject.getString("id") == liabilityId
                }.forEach { liabilityJsonObject ->
                    liabilityJsonObject as JSONObject
                    // The suffix is the liability's position, as on its own keys, e.g. key "note"
                    // for the second liability becomes "note_1".
                    liabilityJsonObject.put(key.plus("_").plus(liabilityJsonObjectList.indexOf(liabilityJsonObject)), item.getString("value"))
                }
            }
            if (item.has("tax_resident_country_id")) {
                val taxResidenceId = item.getString("tax_resident_country_id").toString()
                // Only the first record with this id is updated; an unknown id is ignored.
                val taxRecord = taxResidentCountriesHashMap.find { it["id"] == taxResidenceId }

                taxRecord?.let {
                    taxRecord[key] = item.getString("value")
                }
            }
            if (item.has("type")) {
                val type = item.getString("type")
                // Groups values under result[type], creating a map on first use. If result already
                // holds something under that name that is not a HashMap, the cast gives null, the
                // value is dropped and the old entry is written back unchanged.
                val typeObj = result[type] ?: hashMapOf<String, Any>()
                (typeObj as? HashMap<String, Any>)?.let {
                    it[key] = item.getString("value")
                }
                result[type] = typeObj
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun fillCustomFieldObject(
        key: String,
        customFieldJson: JSONObject,
        customFieldsHashMap: HashMap<String, Any?>,
        incomeGroup: HashMap<String, Any?>,
        result: HashMap<String, Any?>,
    ) {
        // An income category adds the raw value, not its string form, to the same map toMap stored
        // as income_group, so a key such as pension_income can be overwritten. A missing value
        // throws here.
        if (customFieldJson.optString("category") == "income") {
            incomeGroup[key] = customFieldJson["value"]
            result["income_group"] = incomeGroup
        }
        // An income field is not exclusive to the income group: it also lands here, going to
        // result[type] as text when it has a type, or into custom_fields otherwise.
        if (customFieldJson.has("type")) {
            val type = customFieldJson.getString("type")
            val typeObj =

                result[type] ?: hashMapOf<String, String?>()

            (typeObj as? HashMap<String, String?>)?.let { it[key] = customFieldJson.getString("value") }
            result[type] = typeObj
        } else {
            customFieldsHashMap[key] = customFieldJson.getString("value")
        }
    }

    // Builds fresh maps and lists on each call. Scalar keys are always set, even to null, so
    // callers see every key below whatever the record holds.
    fun toMap(): HashMap<String, Any?> {
        val result = hashMapOf<String, Any?>()
        val taxResidentCountriesHashMap = ArrayList<HashMap<String, Any?>>()
        val liabilityJsonObjectList = ArrayList<Any>()
        val documentList = ArrayList<Any>()
        val customFieldsHashMap = hashMapOf<String, Any?>()

        result["date_of_birth"] = this.dateOfBirth
        result["full_name"] = this.fullName
        result["gender"] = this.gender
        result["nationality"] = this.nationality
        result["other_nationality"] = this.otherNationality
        result["place_of_birth"] = this.placeOfBirth
        result["mobile_number"] = this.mobileNumber
        result["salutation"] = this.salutation
        result["employer_name"] = this.employerName
        result["field_sector"] = this.fieldSector
        result["profession"] = this.profession
        result["years_of_experience"] = this.yearsOfExperience
        result["date_of_joining"] = this.dateOfJoining
        result["monthly_income"] = this.monthlyIncome
        result["basic_salary"] = this.basicSalary
        result["hra"] = this.hra
        result["conveyance_allowance"] = this.conveyanceAllowance
        result["currency"] = this.currency
        result["employment_type"] = this.employmentType
        result["company_name"] = this.companyName
        result["trade_license_number"] = this.tradeLicenseNumber
        result["shareholder"] = this.shareholder
        result["ownership"] = this.ownership
        result["student_id"] = this.studentId
        result["institution_name"] = this.institutionName
        result["percentage_held"] = this.percentageHeld
        result["annual_turnover_income"] = this.annualTurnoverIncome
        result["date_of_establishment"] = this.dateOfEstablishment
        result["country_of_operation"] = this.countryOfOperation
        // currency is written both at the top level and inside the income group.
        val incomeGroupHashMap = HashMap<String, Any?>()
        incomeGroupHashMap["pension_income"] = this.pensionIncome
        incomeGroupHashMap["property_income"] = this.propertyIncome
        incomeGroupHashMap["additional_income"] = this.additionalIncome
        incomeGroupHashMap["realestate_income"] = this.realestateIncome
        incomeGroupHashMap["non_realestate_income"] = this.nonRealestateIncome
        incomeGroupHashMap["total_assets"] = this.totalAssets
        incomeGroupHashMap["currency"] = this.currency

        result["income_group"] = incomeGroupHashMap
        // Unlike the scalar keys, address keys appear only when the address is present.
        home?.let { result["home"] = it.toMap() }
        residential?.let { result["residential"] = it.toMap() }
        office?.let { result["office"] = it.toMap() }
        // These three helpers must run before the custom fields loop, which finds tax records and
        // liabilities in the lists they fill; run after it, those custom fields would find nothing
        // to attach to.
        fillTaxResidency(result, taxResidentCountriesHashMap)
        fillLiabilitiesJson(liabilityJsonObjectList)
        fillDocumentsJson(documentList)

        // Each identity becomes a top-level entry named by its idType, so two identities of one
        // type keep only the last one. An idType equal to another key, such as gender, replaces
        // that value. Identities with a null idType are skipped.
        ids?.let {
            it.forEach { identity ->
                identity.idType?.let { data ->
                    result[data] = mapOf(
                        "id_no" to identity.idNo,
                        "issue_date" to identity.issueDate,
                        "expiry_date" to identity.expiryDate,
                        "issuing_country" to identity.issuingCountry,
                    )
                }
            }
        }
        // The Gson object is turned into an org.json object through its text form. Keys whose
        // value is a primitive rather than an object or array are skipped.
        if (this.customFields != null) {
            val customFields = JSONObject(this.customFields.toString())
            customFields.keys().forEach {
                val item = customFields.get(it)
                when (item) {
                    is JSONObject -> {
                        val customFieldJson = customFields.getJSONObject(it)
                        fillCustomFieldObject(it, customFieldJson, customFieldsHashMap, incomeGroupHashMap, result)
                    }
                    is JSONArray -> {
                        val customFieldJsonArray = customFields.get(it) as JSONArray
                        fillCustomFieldsArray(
                            it,
                            customFieldJsonArray,
                            liabilityJsonObjectList,
                            taxResidentCountriesHashMap,
                            result,
                        )
                    }
                }
            }
        }

        // This is the same map filled during the loop, so it is empty when every object-valued
        // field carried a type or none existed.
        result["custom_fields"] = customFieldsHashMap

        // The lists are stored last, but since they are the same objects the custom fields edited,
        // the result holds the merged records either way.
        result["tax_resident_countries"] = taxResidentCountriesHashMap
        result["liabilities"] = liabilityJsonObjectList
        result["documents"] = documentList
        // Consents are put in as their own objects, not turned into maps like the other nested
        // data.
        result["consents"] = this.consents
        return result
    }
}
