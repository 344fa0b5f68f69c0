// Stand-in for the gateway's onboarding routes (https://api.<hostBaseUrl>/dbs/onboarding): workflows, their
// stages and the customers going through them; after the last stage the customer's KYC status is approved.
package com.lornedor.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.MockResponse

class OnboardingGateway(private val idp: IdentityProvider) {

    /** [tag]: what a subscription workflow offers (add-account, add-card). */
    class Workflow(val code: String, val label: String, val product: String, val processType: String, val stages: List<String>, val tag: String? = null)

    class Customer(val uuid: String, val workflowCode: String, val userId: String?) {
        val stageData = LinkedHashMap<String, JsonObject>()
        val completed = ArrayList<String>()
        var status = "in_progress"
        var acknowledged = HashSet<String>()
        var otp: String? = null
        var verified = false
        var selectedAccount: String? = null
    }

    /** The stages of a new customer's onboarding, in the order of the app's stage screens. */
    private val kycStages get() = listOf("basic_info", "address", "employment_info", "financial_info", "id_info", "tax_info", "consent_info", "custom_info", "delivery_location")

    /** Codes, process types and stage names as the app names them. */
    val workflows = listOf(
        Workflow("retail_onboarding", "Open an account", "banking", "onboarding", listOf("basic_info", "address", "tax_info")),
        Workflow("business_onboarding", "Open a business account", "banking", "onboarding", kycStages),
        Workflow("retail_existing_customer", "Add a product", "banking", "retail_existing_customer", listOf("existing_customer_info", "basic_info")),
        Workflow("business_existing_customer", "Add a business product", "banking", "existing_business_customer", listOf("existing_customer_info", "basic_info")),
        Workflow("kyc_review", "Review your details", "banking", "kyc_review", kycStages),
        Workflow("savings_subscription", "Open a savings account", "banking", "subscription", listOf("basic_info"), "add-account"),
        Workflow("card_subscription", "Order a debit card", "banking", "subscription", listOf("basic_info"), "add-card"),
    )
    val customers = ConcurrentHashMap<String, Customer>()
    /** A signed-in bank customer's subscriptions (process type "subscription"), by workflow code and bank customer id. */
    val subscriptions = ConcurrentHashMap<String, Customer>()
    val products = listOf(
        mapOf("id" to "prd-current", "name" to "Current account", "product_type" to "current", "currency" to "ETB"),
        mapOf("id" to "prd-savings", "name" to "Savings account", "product_type" to "savings", "currency" to "ETB"),
    )
    val offers = listOf(
        mapOf("id" to 1, "uid" to "off-welcome", "terms_and_condition_required" to true, "sort_order" to 1,
            "locale_specific_attributes" to listOf(mapOf("locale" to "en", "title" to "Welcome offer", "description" to "No fees for a year"))),
    )
    /** The bank accounts of a user (the run's world: BankingGateway). */
    var accountsOf: (userId: String?) -> List<BankingGateway.Account> = { emptyList() }
    /** Called when a customer's workflow finishes (the run's world: the KYC status becomes approved). */
    var onFinished: (Customer) -> Unit = {}

    /** The fields each stage asks for, as its screen names them (a posted stage must hold them). */
    private val stageFields = mapOf(
        "basic_info" to listOf("first_name", "last_name", "gender"),
        "address" to listOf("street", "house_number", "postal_code", "city"),
        "employment_info" to listOf("employment_type"),
        "financial_info" to listOf("liability_type", "amount"),
        "id_info" to listOf("id_type", "id_no"),
        "tax_info" to listOf("us_resident"),
        "consent_info" to listOf("terms_and_conditions"),
        "existing_customer_info" to listOf("customer_number", "date_of_birth"),
    )

    /** Optional fields a stage's screens offer. */
    private val optionalFields = mapOf("employment_info" to listOf("employer_name", "company_name", "institution_name"),
        "financial_info" to listOf("additional_income", "liabilities"))

    /** The category a stage's screen reads its fields under, where it is not the stage's name. */
    private val fieldCategories = mapOf("address" to "home", "id_info" to "id_information", "tax_info" to "fatca", "employer_name" to "salaried",
        "company_name" to "self_employed", "institution_name" to "student", "additional_income" to "income", "liabilities" to "income",
        "liability_type" to "liabilities", "amount" to "liabilities")

    /** What a stage's screen reads from its configuration besides the fields. */
    private val stageConfigs = mapOf(
        "address" to mapOf("required_address_types" to listOf("home")),
        "id_info" to mapOf("required_id_types" to listOf("passport"), "documents_required" to listOf("passport"), "minimum_document_types" to "1"),
        "consent_info" to mapOf("consent_order" to mapOf("1" to mapOf("identifier" to "terms_and_conditions", "mandatory" to true))),
    )

    /** Routes are tried in order: the named sub-routes come before the generic {stage} ones. */
    fun routes(routes: Routes) {
        val base = "/dbs/onboarding/customers/v1"
        routes.get("$base/configuration/workflows") { authed(it) { workflowList(it) } }
        routes.get("$base/configuration/workflows/{workflow_code}") { authed(it) { workflow(it.param("workflow_code"))?.let { w -> json(workflowJson(w)) } ?: notFound("workflow") } }
        routes.get("$base/configuration/workflows/{workflow_code}/stages/{stage}") { authed(it) { stageConfig(it) } }
        routes.get("$base/workflow_configuration/fetch_workflow_list") { authed(it) { json(subscriptionWorkflows().filter { w -> it.queries("filter_tags[]").let { t -> t.isEmpty() || w.tag in t } }.map { w -> mapOf("workflow_code" to w.code, "workflow_label" to w.label, "subscription_label" to w.label, "process_type" to w.processType) }) } }
        // after an onboarding: the subscriptions a new customer may start next (each names its workflow)
        routes.get("$base/workflow_configuration/next_actions") { authed(it) { json(subscriptionWorkflows().withIndex().map { (i, w) -> mapOf("id" to w.code,
            "workflow_configuration_id" to i + 1, "title" to w.label, "description" to w.label, "icon" to "ic_bank", "workflow_id" to w.code, "tag_list" to listOf(w.tag)) }) } }
        routes.get("$base/custom_fields") { authed(it) { json(emptyList<Any>()) } }
        routes.get("/dbs/onboarding/products/v1/products") { authed(it) { productList(it) } }
        routes.get("/dbs/onboarding/products/v1/offers") { authed(it) { offerList(it) } }

        routes.post("$base/workflow/customers/{uuid}/two_factor_authentication") { authed(it) { twoFactor(it) } }
        routes.get("$base/workflow/customers/{uuid}/subscription-stats") { authed(it) { subscriptionStats(it) } }
        // a card order's categories: the subscriptions tagged as asked
        routes.get("$base/workflow/customers/{uuid}/product/pre_product_selection_checks") { authed(it) { val tag = it.query("tag")
            json(mapOf("data" to mapOf("groups" to listOf(mapOf("code" to tag, "description" to tag, "image_url" to "", "label" to tag,
                "linked_products" to subscriptionWorkflows().filter { w -> w.tag == tag }.map { w -> mapOf("active_workflow_code" to w.code, "type" to "products",
                    "attributes" to mapOf("product_id" to w.code, "name" to w.label, "locale_specific_attributes" to listOf(mapOf("locale" to "en",
                        "product_title" to w.label, "product_description" to w.label)))) }))))) } }
        // account selection (a card order): the user's active bank accounts; the chosen one is checked and kept
        routes.get("$base/workflow/customers/{uuid}/product/post_product_selection_checks") { authed(it) { customer(it)?.let { c -> json(mapOf("result" to true,
            "data" to accountsOf(c.userId).filter { a -> a.state == "active" }.map { a -> mapOf("id" to a.id, "type" to "accounts", "attributes" to mapOf(
                "account_no" to a.accountNo, "iban" to a.iban, "available_balance" to mapOf("currency" to a.currency, "value" to a.balance), "bic" to "STUBETAA",
                "currency" to a.currency, "product_name" to a.productName, "cbs_identifier" to a.accountNo, "state" to a.state)) })) } ?: notFound("customer") } }
        routes.get("$base/workflow/customers/{uuid}/product/post_account_selection_checks") { authed(it) { (customer(it) ?: begun(it))?.let { c ->
            accountsOf(c.userId).firstOrNull { a -> a.id == it.query("account_id") && a.state == "active" }?.let { a -> c.selectedAccount = a.id; json(mapOf("result" to true)) }
                ?: error(422, "account_not_eligible", "no active account ${it.query("account_id")}") } ?: notFound("customer") } }
        routes.get("/dbs/onboarding/shufti-connector/v1/access-token") { authed(it) {
            json(mapOf("access_token" to UUID.randomUUID().toString(), "expires_in" to 600)) } }
        routes.post("$base/workflow/customers") { authed(it) { create(it) } }
        routes.get("$base/workflow/customers/{uuid}") { authed(it) { customer(it)?.let { c -> json(customerJson(c)) } ?: notFound("customer") } }
        routes.get("$base/workflow/customers/{uuid}/{stage}") { authed(it) { stage(it) } }
        routes.post("$base/workflow/customers/{uuid}/{stage}") { authed(it) { submit(it) } }
        routes.put("$base/workflow/customers/{uuid}/{stage}/cancel") { authed(it) { cancel(it) } }
        routes.put("$base/workflow/customers/{uuid}/{stage}/acknowledge") { authed(it) { acknowledge(it) } }
        routes.put("$base/workflow/customers/{uuid}/{stage}/set_notification") { authed(it) { customer(it)?.let { c -> json(customerJson(c)) } ?: notFound("customer") } }
        routes.post("$base/workflow/customers/{uuid}/{stage}/{endpoint}") { authed(it) { stageAction(it) } }
        routes.put("$base/workflow/customers/{uuid}/{stage}/{endpoint}") { authed(it) { stageAction(it) } }
    }

    /** Client tokens (sign-up before an account exists) and user tokens are both accepted. */
    private fun authed(call: Call, handler: () -> MockResponse): MockResponse {
        idp.session(call.header("Authorization")) ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        return synchronized(this) { handler() }
    }

    private fun workflow(code: String?) = workflows.firstOrNull { it.code == code }
    private fun subscriptionWorkflows() = workflows.filter { it.processType == "subscription" }

    private fun workflowJson(w: Workflow) = mapOf("workflow_code" to w.code, "workflow_label" to w.label, "product" to w.product,
        "process_type" to w.processType, "version" to 1, "state" to "active", "unique_workflow_code" to w.code,
        "stage_order" to w.stages.withIndex().associate { (i, s) -> (i + 1).toString() to s })

    private fun workflowList(call: Call): MockResponse = json(workflows.filter { w ->
        (call.query("product") == null || call.query("product") == w.product) &&
            (call.query("process_type").isNullOrEmpty() || call.query("process_type") == w.processType) &&
            (call.query("unique_workflow_code").isNullOrEmpty() || call.query("unique_workflow_code") == w.code)
    }.map { workflowJson(it) })

    private fun stageConfig(call: Call): MockResponse {
        val w = workflow(call.param("workflow_code")) ?: return notFound("workflow")
        val stage = call.param("stage")
        // the screen after the last stage: a subscription confirmation (activation) naming what comes next
        if (stage == "activation") return json(mapOf("config" to mapOf(
            "subscription_confirmation" to mapOf("display_subscription_confirmation_screen" to true),
            "next_action_screen" to mapOf("display_main_title" to "${w.label}: done", "display_description" to "Your request is complete",
                "display_next_action_screen" to (w.processType != "subscription"))), "field_validations" to emptyList<Any>()))
        if (stage !in w.stages) return notFound("stage $stage")
        val fields = stageFields[stage].orEmpty()
        return json(mapOf("config" to mapOf("stage_name" to stage) + stageConfigs[stage].orEmpty(), "field_validations" to (fields + optionalFields[stage].orEmpty()).withIndex().map { (i, f) ->
            mapOf("field_name" to f, "mandatory" to (f in fields), "visible" to true, "order" to i + 1, "category" to (fieldCategories[f] ?: fieldCategories[stage] ?: stage),
                "field_label" to f.replace('_', ' ').replaceFirstChar { it.uppercase() }, "field_type" to "text")
        }))
    }

    private fun productList(call: Call): MockResponse {
        val id = call.query("product_id")
        return json(products.filter { id.isNullOrEmpty() || it["id"] == id }.map { mapOf("type" to "products", "attributes" to it) })
    }

    private fun offerList(call: Call): MockResponse {
        val ids = call.queries("uid[]")
        return json(offers.filter { ids.isEmpty() || it["uid"] in ids })
    }

    /** An onboarding customer by uuid, or a subscription of the bank customer named in the path (made on first use). */
    private fun customer(call: Call): Customer? = customers[call.param("uuid")] ?: run {
        val w = workflow(call.header("X-FIDORAPI-WORKFLOW-CODE") ?: call.query("workflow_code"))?.takeIf { it.processType == "subscription" } ?: return null
        val session = idp.session(call.header("Authorization"))?.takeIf { it.customerId == call.param("uuid") } ?: return null
        subscriptions.getOrPut("${w.code}/${session.customerId}") { Customer(session.customerId!!, w.code, session.user?.id) }
    }

    /** The subscription the bank customer in the path began and has not chosen an account for. */
    private fun begun(call: Call): Customer? = subscriptions.values.firstOrNull { it.uuid == call.param("uuid") && it.status == "in_progress" && it.selectedAccount == null }

    private fun meta(c: Customer): Map<String, Any?> {
        val w = workflow(c.workflowCode)!!
        // pending_stages by index; completed_stages the done ones up to and including the first pending one
        val pending = w.stages.withIndex().filter { it.value !in c.completed }
        val reached = w.stages.take((pending.firstOrNull()?.index ?: (w.stages.size - 1)) + 1)
        return mapOf("status" to c.status, "workflow_code" to c.workflowCode, "completed_stages" to reached,
            "pending_stages" to pending.associate { (i, s) -> i.toString() to s },
            "next_stage" to pending.firstOrNull(), "remaining_retry_count" to 3, "is_kyc_submitted" to (c.status == "finished"))
    }

    private fun customerJson(c: Customer): Map<String, Any?> {
        val attributes = JsonObject()
        c.stageData.values.forEach { data -> data.entrySet().forEach { (k, v) -> attributes.add(k, v) } }
        attributes.addProperty("uid", c.uuid)
        attributes.addProperty("status", c.status)
        return mapOf("data" to mapOf("type" to "customer", "id" to c.uuid, "attributes" to attributes, "meta" to meta(c)))
    }

    private fun attributesOf(call: Call): JsonObject? = call.json.at("data", "attributes") as? JsonObject

    private fun complete(c: Customer, stage: String, attributes: JsonObject): MockResponse? {
        val w = workflow(c.workflowCode)!!
        if (stage !in w.stages) return notFound("stage $stage")
        if (c.status == "finished") return error(422, "workflow_finished", "the workflow is finished")
        val given = listOf(attributes) + attributes.entrySet().flatMap { (it.value as? JsonArray ?: listOf(it.value)).filterIsInstance<JsonObject>() }
        val missing = stageFields[stage].orEmpty().filter { f -> given.none { a -> a.get(f)?.let { !it.isJsonNull && !(it.isJsonPrimitive && it.asString.isBlank()) } == true ||
            a.get("consent_identifier")?.asString == f && a.get("accepted")?.asBoolean == true } }
        if (missing.isNotEmpty()) return error(422, "missing_fields", missing.joinToString(","))
        // what the stage's sub-actions posted before (an uploaded document) stays with it
        c.stageData[stage]?.entrySet()?.forEach { (k, v) -> if (!attributes.has(k)) attributes.add(k, v) }
        c.stageData[stage] = attributes
        if (stage !in c.completed) c.completed.add(stage)
        if (w.stages.all { it in c.completed }) {
            c.status = "finished"
            onFinished(c)
        }
        return null
    }

    private fun create(call: Call): MockResponse {
        val code = call.header("X-FIDORAPI-WORKFLOW-CODE")?.takeIf { it.isNotEmpty() } ?: return error(422, "workflow_missing", "X-FIDORAPI-WORKFLOW-CODE header missing")
        val w = workflow(code) ?: return notFound("workflow $code")
        val attributes = attributesOf(call) ?: JsonObject()
        val c = Customer(UUID.randomUUID().toString(), code, idp.session(call.header("Authorization"))?.user?.id)
        // The app posts {"data":{"type":"customer",...}} (the profile from the user info): no stage is completed yet.
        val stage = call.json.string("data", "type")?.takeIf { it in w.stages }
        if (stage != null) complete(c, stage, attributes)?.let { return it } else c.stageData["customer"] = attributes
        customers[c.uuid] = c
        c.userId?.let { idp.allowCustomer(it, c.uuid) }
        return json(customerJson(c), 201)
    }

    private fun stage(call: Call): MockResponse {
        val c = customer(call) ?: return notFound("customer")
        val stage = call.param("stage")
        if (stage !in workflow(c.workflowCode)!!.stages) return notFound("stage $stage")
        val attributes = (c.stageData[stage] ?: JsonObject()).deepCopy()
        // the delivery stage offers the posted address under its type, with the fields CustomerAddress reads
        if (stage == "address" && attributes.has("street")) attributes.add("home", JsonObject().apply { addProperty("address_type", "home")
            mapOf("address_line_one" to "street", "building_number" to "house_number", "post_code" to "postal_code", "town_name" to "city").forEach { (k, f) -> addProperty(k, attributes.string(f)) } })
        return json(mapOf("data" to mapOf("type" to stage, "id" to c.uuid, "attributes" to attributes, "meta" to meta(c))))
    }

    private fun submit(call: Call): MockResponse {
        val c = customer(call) ?: return notFound("customer")
        val header = call.header("X-FIDORAPI-WORKFLOW-CODE")
        if (header != null && header.isNotEmpty() && header != c.workflowCode) return error(422, "workflow_mismatch", "customer is in ${c.workflowCode}")
        val stage = call.param("stage")
        complete(c, stage, attributesOf(call) ?: return error(422, "invalid_request", "data.attributes missing"))?.let { return it }
        return json(mapOf("data" to mapOf("type" to stage, "id" to c.uuid, "attributes" to c.stageData[stage], "meta" to meta(c))))
    }

    private fun cancel(call: Call): MockResponse {
        val c = customer(call) ?: return notFound("customer")
        val stage = call.param("stage")
        if (!c.completed.remove(stage)) return error(422, "stage_not_completed", stage)
        c.stageData.remove(stage)
        if (c.status == "finished") c.status = "in_progress"
        return json(customerJson(c))
    }

    /** Sends a one-time code to the first stage's phone; checked as stage "two_factor_authentication". */
    private fun twoFactor(call: Call): MockResponse {
        val c = customer(call) ?: return notFound("customer")
        val code = call.json.string("data", "attributes", "code") ?: call.json.string("code")
        if (code == null) {
            val phone = c.stageData.values.firstNotNullOfOrNull { it.string("phone") ?: it.string("mobile_number") } ?: ""
            c.otp = (1..6).joinToString("") { (0..9).random().toString() }
            sms(phone, c.otp!!)
            return json(mapOf("data" to mapOf("type" to "two_factor_authentication", "id" to c.uuid, "attributes" to mapOf("sent" to true), "meta" to meta(c))), 201)
        }
        if (code != c.otp) return error(422, "invalid_code", "code does not match")
        c.otp = null
        c.verified = true
        return json(mapOf("data" to mapOf("type" to "two_factor_authentication", "id" to c.uuid, "attributes" to mapOf("verified" to true), "meta" to meta(c))))
    }

    /** Where the two-factor SMS goes (the run reads it). */
    var sms: (phone: String, code: String) -> Unit = { _, _ -> }

    private fun subscriptionStats(call: Call): MockResponse {
        val c = customer(call) ?: return notFound("customer")
        val same = (customers.values + subscriptions.values).filter { it.userId != null && it.userId == c.userId && it.workflowCode == c.workflowCode }
        return json(mapOf("subscriptions" to same.count { it.status == "finished" }, "pending_review_count" to same.count { it.status == "in_review" },
            "multi_subs_allowed" to true, "workflow_code" to c.workflowCode))
    }

    /** A stage's sub-action (document upload, checks): the body or parts are kept with the stage. */
    private fun stageAction(call: Call): MockResponse {
        val c = customer(call) ?: return notFound("customer")
        val stage = call.param("stage")
        if (stage !in workflow(c.workflowCode)!!.stages) return notFound("stage $stage")
        val kept = c.stageData.getOrPut(stage) { JsonObject() }
        val endpoint = call.param("endpoint")
        val body = call.json as? JsonObject
        if (body != null) kept.add(endpoint, body) else kept.addProperty(endpoint, call.multipart.values.joinToString(",").ifEmpty { "received" })
        return json(mapOf("data" to mapOf("type" to stage, "id" to c.uuid, "attributes" to kept, "meta" to meta(c))))
    }

    private fun acknowledge(call: Call): MockResponse {
        val c = customer(call) ?: return notFound("customer")
        c.acknowledged.add(call.param("stage"))
        return json(mapOf("status" to 200))
    }
}
