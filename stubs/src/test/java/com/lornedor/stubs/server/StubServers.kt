// The server stand-ins in one HTTPS server on 127.0.0.1 that answers by host name (api., idp., cdn., payments.,
// receipt., maps. of "stub.test:<port>", resolved through stubs/hosts); see environmentJson() and trustInThisJvm().
package com.lornedor.stubs.server

import com.google.gson.JsonObject
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class StubServers(val domain: String = DOMAIN) {

    private val server = MockWebServer()

    /**
     * This authority is a new key pair each time a StubServers is built. No default trust store
     * holds it, unlike the public authorities a real server's certificate chains to, so HTTPS
     * calls to these hosts fail until trustInThisJvm installs it.
     */
    val authority = HeldCertificate.Builder()
        .certificateAuthority(0)
        .commonName("Stub servers CA")
        .build()

    private val serverCertificate = HeldCertificate.Builder()
        .signedBy(authority)
        .commonName("api.$domain")
        .addSubjectAlternativeName("api.$domain")
        .addSubjectAlternativeName("idp.$domain")
        .addSubjectAlternativeName("cdn.$domain")
        .addSubjectAlternativeName("www.$domain")
        .addSubjectAlternativeName("payments.$domain")
        .addSubjectAlternativeName("receipt.$domain")
        .addSubjectAlternativeName("maps.$domain")
        .addSubjectAlternativeName("localhost")
        .addSubjectAlternativeName("127.0.0.1")
        .build()

    val users = listOf(
        IdentityProvider.User("5f0c8a52-7a4e-4b8e-9d61-2f1b3c4d5e01", "stub.user", "Stub-Pass-1", "Abebe", "Kebede",
            "abebe.kebede@example.test", "+251911000001", "C-1001", listOf("C-1001", "C-2001")),
        IdentityProvider.User("5f0c8a52-7a4e-4b8e-9d61-2f1b3c4d5e02", "stub.partner", "Stub-Pass-2", "Sara", "Tesfaye",
            "sara.tesfaye@example.test", "+251911000002", "C-1002", listOf("C-1002", "C-2001")),
        // registered, with no bank customer and no digital access: the app sends them to sign-up
        IdentityProvider.User("5f0c8a52-7a4e-4b8e-9d61-2f1b3c4d5e03", "stub.newcomer", "Stub-Pass-3", "Hanna", "Girma",
            "hanna.girma@example.test", "+251911000003", null, emptyList(), digitalAccess = null),
    )

    val customers = listOf(
        FoundationGateway.Customer("C-1001", "Abebe Kebede", "retail", "100100100"),
        FoundationGateway.Customer("C-1002", "Sara Tesfaye", "retail", "100100200"),
        FoundationGateway.Customer("C-2001", "Example Trading PLC", "business", "200100100", workflowCode = "business_onboarding"),
    ).associateByTo(ConcurrentHashMap()) { it.id }

    val idp = IdentityProvider({ "https://idp.$host" }, users)
    val confirmables = Confirmables(idp)
    val gateway = FoundationGateway(idp, customers, confirmables)
    val banking = BankingGateway(idp, confirmables)
    val outside = OutsideServices(idp, confirmables, banking)
    val cards = CardServices(idp, confirmables, banking)
    val products = ProductServices(idp, banking)
    val paymentChanges = PaymentChanges(idp, confirmables, banking)
    val onboarding = OnboardingGateway(idp).also { og ->
        og.sms = { phone, code -> confirmables.smsOutbox.add(Confirmables.Sms(phone, "Your verification code is $code", code)) }
        og.accountsOf = { id -> users.firstOrNull { it.id == id }?.let { u -> banking.accounts.filter { it.customerId == u.customerId } }.orEmpty() }
        og.onFinished = { c -> if (og.workflows.first { it.code == c.workflowCode }.processType == "onboarding" && c.userId != null) activate(c) }
    }

    /** A finished onboarding: what its stages posted makes the bank customer and its current account, and the user gets access to it. */
    private fun activate(c: OnboardingGateway.Customer) {
        val details = c.stageData.values.flatMap { s -> listOf(s) + s.entrySet().mapNotNull { it.value as? JsonObject } }
            .flatMap { it.entrySet() }.filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }
        val name = "${details["first_name"]} ${details["last_name"]}"
        customers[c.uuid] = FoundationGateway.Customer(c.uuid, name, if (c.workflowCode.startsWith("business")) "business" else "retail",
            (300100100 + customers.size).toString(), workflowCode = c.workflowCode, details = details)
        banking.openAccount(c.uuid, "current", "Current account", "ETB", "0.00", name)
        idp.activate(c.userId!!, c.uuid)
    }

    private val apiRoutes = Routes().also {
        gateway.routes(it); confirmables.routes(it); banking.routes(it); banking.cardLimits.routes(it); banking.scheduled.routes(it); banking.documents.routes(it); outside.gatewayRoutes(it); onboarding.routes(it); idp.gatewayRoutes(it); cards.routes(it); products.routes(it); paymentChanges.routes(it)
    }
    private val paymentsRoutes = Routes().also { outside.paymentsRoutes(it) }
    private val receiptRoutes = Routes().also { outside.receiptRoutes(it) }
    private val placesRoutes = Routes().also { outside.placesRoutes(it) }
    private val idpRoutes = Routes().also { idp.routes(it) }

    /** "<domain>:<port>", the app's host_base_url. */
    val host: String get() = "$domain:${server.port}"

    fun start(): StubServers {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(serverCertificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        // HTTP/1.1 sends Host; HTTP/2 sends the :authority pseudo-header instead.
        val name = (request.getHeader("Host") ?: request.getHeader(":authority"))?.substringBefore(':') ?: ""
        return try {
            when (name) {
                "api.$domain" -> apiRoutes.answer(request) ?: notFound("${request.method} ${request.requestUrl?.encodedPath}")
                "idp.$domain" -> idpRoutes.answer(request) ?: notFound("${request.method} ${request.requestUrl?.encodedPath}")
                "payments.$domain" -> paymentsRoutes.answer(request) ?: notFound("${request.method} ${request.requestUrl?.encodedPath}")
                "receipt.$domain" -> receiptRoutes.answer(request) ?: notFound("${request.method} ${request.requestUrl?.encodedPath}")
                "maps.$domain" -> placesRoutes.answer(request) ?: notFound("${request.method} ${request.requestUrl?.encodedPath}")
                // The low-code CDN: nothing is published, so the app falls back to its raw files.
                "cdn.$domain" -> MockResponse().setResponseCode(404)
                else -> MockResponse().setResponseCode(421).setBody("Misdirected request: $name")
            }
        } catch (e: Exception) {
            error(500, "internal_error", e.toString())
        }
    }

    /** The "newEnvironment" preference value, with the outside services' optional hosts. */
    fun environmentJson(displayName: String = "stub"): String = gson.toJson(mapOf(
        "dbs_namespace" to displayName, "host_base_url" to host, "cdn_s3_base_url" to "cdn.$host",
        "places_base_url" to "https://maps.$host/", "bill_payment_base_url" to "https://payments.$host",
        "receipt_base_url" to "https://receipt.$host/download/v1/"))

    /** Makes this JVM trust the stand-ins' certificate (default SSLContext, HttpsURLConnection, OkHttp). */
    fun trustInThisJvm(trustStore: File = File.createTempFile("stub-trust", ".p12")) {
        val password = "changeit".toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null, password)
            setCertificateEntry("stub-ca", authority.certificate)
        }
        trustStore.outputStream().use { store.store(it, password) }
        System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", String(password))
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val context = SSLContext.getInstance("TLS").apply { init(null, factory.trustManagers, null) }
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
    }

    companion object {
        const val DOMAIN = "stub.test"

        /** The stand-ins every test's application talks to: started and trusted once per JVM. */
        val shared: StubServers by lazy { StubServers().start().also { it.trustInThisJvm() } }
    }
}
