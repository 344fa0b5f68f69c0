// Stand-in for the identity provider (https://idp.<hostBaseUrl>, OpenID Connect): signs in the login_hint user
// (else the first) without a form, issues RS256 JWTs and completes required actions by their links.
package com.lornedor.stubs.server

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.jwk.JWKSet
import com.nimbusds.jose.jwk.KeyUse
import com.nimbusds.jose.jwk.RSAKey
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import java.security.MessageDigest
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.MockResponse

class IdentityProvider(private val origin: () -> String, private val users: List<User>) {

    data class User(
        val id: String,
        val username: String,
        val password: String,
        val givenName: String,
        val familyName: String,
        val email: String,
        val phone: String,
        /** The customer the user acts for unless a refresh names another of theirs (none before a sign-up's activation). */
        var customerId: String?,
        /** Customers whose profiles the user may switch to (access profiles). */
        var customerIds: List<String>,
        /** The digital_access claim (none: the app sends the user to sign-up). */
        var digitalAccess: String? = "banking",
    )

    /** What an access token stands for. */
    data class Session(val user: User?, val clientId: String, val customerId: String?, val expiresAt: Long)

    private class Grant(val user: User, val clientId: String, val redirectUri: String, val nonce: String?,
                        val challenge: String?, val challengeMethod: String?, val scope: String)

    private class Refresh(val user: User?, val clientId: String, val customerId: String?, val scope: String)

    private val signingKey: RSAKey = RSAKeyGenerator(2048).keyID("stub-rs256").keyUse(KeyUse.SIGNATURE).generate()
    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Refresh>()
    private val accessTokens = ConcurrentHashMap<String, Session>()

    /** The required-action links given out: (user id, action), in order. */
    val requiredActions = java.util.concurrent.CopyOnWriteArrayList<Pair<String, String>>()

    /** The required actions done by following their links: (user id, action), in order. */
    val completedActions = java.util.concurrent.CopyOnWriteArrayList<Pair<String, String>>()

    private class ActionToken(val user: User, val action: String, val redirectUri: String?, val expiresAt: Long)
    private val actionTokens = ConcurrentHashMap<String, ActionToken>()

    val realm = "neo-customer"
    private val realmPath get() = "/auth/realms/$realm"
    val issuer: String get() = origin() + realmPath

    val accessTokenLifetimeSeconds = 300
    val refreshTokenLifetimeSeconds = 1800

    fun user(id: String): User? = users.firstOrNull { it.id == id }

    /** Customers made for a user after the start (an onboarding stand-in's new customer): user id -> customer ids. */
    private val madeCustomers = ConcurrentHashMap<String, MutableSet<String>>()

    /** Lets [userId] act for [customerId] from now on (a refresh may name it). */
    fun allowCustomer(userId: String, customerId: String) {
        madeCustomers.getOrPut(userId) { ConcurrentHashMap.newKeySet() }.add(customerId)
    }

    /** The user's finished onboarding made [customerId] a bank customer. */
    fun activate(userId: String, customerId: String) {
        val user = user(userId) ?: return
        if (user.customerId == null) user.customerId = customerId
        user.customerIds += customerId
        user.digitalAccess = "banking"
    }

    /** The session of a bearer token ("Bearer x" or x), or null when unknown, revoked or expired. */
    fun session(authorization: String?): Session? {
        val token = authorization?.removePrefix("Bearer ")?.trim() ?: return null
        val session = accessTokens[token] ?: return null
        return session.takeIf { it.expiresAt > System.currentTimeMillis() }
    }

    fun routes(routes: Routes) {
        routes.get("$realmPath/.well-known/openid-configuration") { discovery() }
        routes.get("$realmPath/protocol/openid-connect/certs") { json(JWKSet(signingKey.toPublicJWK()).toJSONObject()) }
        routes.get("$realmPath/protocol/openid-connect/auth") { authorize(it) }
        routes.post("$realmPath/protocol/openid-connect/token") { token(it) }
        routes.post("$realmPath/protocol/openid-connect/logout") { logout(it) }
        routes.get("$realmPath/protocol/openid-connect/logout") { endSession(it) }
        routes.get("$realmPath/protocol/openid-connect/userinfo") { userInfo(it) }
        routes.put("$realmPath/{path}/{action}") { requiredAction(it) }
        routes.get("$realmPath/login-actions/action-token") { actionToken(it) }
    }

    /** The gateway passes the realm's required-action route through (the app calls it on the API host). */
    fun gatewayRoutes(routes: Routes) {
        routes.put("$realmPath/{path}/{action}") { requiredAction(it) }
    }

    private fun discovery(): MockResponse {
        val base = "$issuer/protocol/openid-connect"
        return json(mapOf(
            "issuer" to issuer,
            "authorization_endpoint" to "$base/auth",
            "token_endpoint" to "$base/token",
            "userinfo_endpoint" to "$base/userinfo",
            "end_session_endpoint" to "$base/logout",
            "jwks_uri" to "$base/certs",
            "response_types_supported" to listOf("code"),
            "subject_types_supported" to listOf("public"),
            "id_token_signing_alg_values_supported" to listOf("RS256"),
            "grant_types_supported" to listOf("authorization_code", "refresh_token", "client_credentials",
                "urn:ietf:params:oauth:grant-type:token-exchange"),
            "code_challenge_methods_supported" to listOf("plain", "S256"),
            "scopes_supported" to listOf("openid", "offline_access", "profile", "email"),
        ))
    }

    private fun authorize(call: Call): MockResponse {
        val redirectUri = call.query("redirect_uri") ?: return oauthError(400, "invalid_request", "redirect_uri missing")
        val clientId = call.query("client_id") ?: return oauthError(400, "invalid_request", "client_id missing")
        if (call.query("response_type") != "code") return redirect(redirectUri, "error" to "unsupported_response_type", "state" to call.query("state"))
        // No login form or credential check is shown: the login_hint user (matched on username or
        // email), or else the first user, is signed in at once. An OpenID Connect provider
        // authenticates the end user before it issues a code.
        val user = call.query("login_hint")?.let { hint -> users.firstOrNull { it.username == hint || it.email == hint } }
            ?: users.first()
        val code = UUID.randomUUID().toString()
        codes[code] = Grant(user, clientId, redirectUri, call.query("nonce"), call.query("code_challenge"),
            call.query("code_challenge_method"), call.query("scope") ?: "openid")
        return redirect(redirectUri, "code" to code, "state" to call.query("state"), "session_state" to UUID.randomUUID().toString())
    }

    private fun token(call: Call): MockResponse {
        val form = call.form
        // Only the client_id is matched here. No client secret or other client authentication is
        // checked for any grant, including client_credentials. OAuth 2.0 requires the client to
        // authenticate for that grant.
        val clientId = form["client_id"] ?: return oauthError(400, "invalid_client", "client_id missing")
        return when (form["grant_type"]) {
            "authorization_code" -> {
                val grant = form["code"]?.let { codes.remove(it) } ?: return oauthError(400, "invalid_grant", "Code not valid")
                if (grant.clientId != clientId) return oauthError(400, "invalid_grant", "Code issued to another client")
                // Here redirect_uri is compared only when the token request sends it. OAuth 2.0
                // requires it in the token request whenever the authorization request included
                // one.
                if (form["redirect_uri"] != null && form["redirect_uri"] != grant.redirectUri) return oauthError(400, "invalid_grant", "Incorrect redirect_uri")
                if (grant.challenge != null && !verifierMatches(grant, form["code_verifier"])) return oauthError(400, "invalid_grant", "PKCE verification failed")
                issue(grant.user, clientId, grant.user.customerId, grant.scope, grant.nonce)
            }
            "refresh_token" -> {
                // No expiry is stored with a refresh token, so one older than refresh_expires_in
                // is still accepted here. A standard provider rejects an expired refresh token
                // with invalid_grant.
                val refresh = form["refresh_token"]?.let { refreshTokens[it] } ?: return oauthError(400, "invalid_grant", "Invalid refresh token")
                if (refresh.clientId != clientId) return oauthError(400, "invalid_grant", "Token issued to another client")
                val wanted = form["customer_id"]?.takeIf { it.isNotEmpty() }
                val user = refresh.user
                if (wanted != null && user != null && wanted !in user.customerIds && madeCustomers[user.id]?.contains(wanted) != true) return oauthError(403, "access_denied", "No access to customer $wanted")
                refreshTokens.remove(form["refresh_token"])
                issue(user, clientId, wanted ?: refresh.customerId, refresh.scope, null)
            }
            "urn:ietf:params:oauth:grant-type:token-exchange" -> {
                val subject = form["subject_token"] ?: return oauthError(400, "invalid_request", "subject_token missing")
                // The subject token is looked up without an expiry check, and subject_token_type
                // is never read. RFC 8693 token exchange requires that parameter and a subject
                // token that is still valid.
                val session = accessTokens[subject] ?: refreshTokens[subject]?.let { Session(it.user, it.clientId, it.customerId, Long.MAX_VALUE) }
                    ?: return oauthError(400, "invalid_token", "subject_token not valid")
                issue(session.user, clientId, session.customerId, "openid", null)
            }
            "client_credentials" -> issue(null, clientId, null, "openid", null)
            else -> oauthError(400, "unsupported_grant_type", form["grant_type"])
        }
    }

    private fun verifierMatches(grant: Grant, verifier: String?): Boolean {
        verifier ?: return false
        // Any challenge method other than S256, including an unknown one, is compared as plain
        // here. RFC 7636 treats only a missing method as plain and has the authorization endpoint
        // reject an unsupported one with invalid_request.
        return if (grant.challengeMethod == "S256") {
            val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
            Base64.getUrlEncoder().withoutPadding().encodeToString(digest) == grant.challenge
        } else {
            verifier == grant.challenge
        }
    }

    private fun issue(user: User?, clientId: String, customerId: String?, requested: String, nonce: String?): MockResponse {
        // the realm's default client scopes beside the requested ones
        val scope = if (user == null) requested else (requested.split(" ") + "dbs.banking.authorizations.readonly" + "dbs.onboarding.user-management").distinct().joinToString(" ")
        val now = System.currentTimeMillis()
        val expiresAt = now + accessTokenLifetimeSeconds * 1000L
        val claims = JWTClaimsSet.Builder()
            .issuer(issuer)
            .audience(listOf(clientId, "account"))
            .issueTime(Date(now))
            .expirationTime(Date(expiresAt))
            .jwtID(UUID.randomUUID().toString())
            .claim("azp", clientId)
            .claim("typ", "Bearer")
            .claim("scope", scope)
        if (user != null) {
            claims.subject(user.id)
                .claim("user", user.id)
                .claim("preferred_username", user.username)
                .claim("given_name", user.givenName)
                .claim("family_name", user.familyName)
                .claim("name", "${user.givenName} ${user.familyName}")
                .claim("email", user.email)
                .claim("phone_number", user.phone)
                .claim("customer_id", customerId ?: user.customerId)
                .claim("digital_access", user.digitalAccess)
        } else {
            claims.subject("service-account-$clientId")
        }
        val access = sign(claims.build())
        accessTokens[access] = Session(user, clientId, if (user != null) customerId ?: user.customerId else null, expiresAt)
        val body = linkedMapOf<String, Any?>(
            "access_token" to access,
            "token_type" to "Bearer",
            "expires_in" to accessTokenLifetimeSeconds,
            "scope" to scope,
        )
        if (user != null) {
            val refresh = sign(JWTClaimsSet.Builder().issuer(issuer).subject(user.id).audience(issuer)
                .issueTime(Date(now)).expirationTime(Date(now + refreshTokenLifetimeSeconds * 1000L))
                .jwtID(UUID.randomUUID().toString()).claim("typ", "Refresh").build())
            refreshTokens[refresh] = Refresh(user, clientId, customerId ?: user.customerId, scope)
            body["refresh_token"] = refresh
            body["refresh_expires_in"] = refreshTokenLifetimeSeconds
            val idClaims = JWTClaimsSet.Builder().issuer(issuer).subject(user.id).audience(clientId)
                .issueTime(Date(now)).expirationTime(Date(expiresAt))
                .claim("azp", clientId).claim("typ", "ID").claim("user", user.id)
                .claim("preferred_username", user.username).claim("given_name", user.givenName)
                .claim("family_name", user.familyName).claim("email", user.email)
                .claim("customer_id", customerId ?: user.customerId)
            if (nonce != null) idClaims.claim("nonce", nonce)
            body["id_token"] = sign(idClaims.build())
        } else {
            body["refresh_expires_in"] = 0
        }
        return json(body)
    }

    private fun sign(claims: JWTClaimsSet): String {
        val jwt = SignedJWT(JWSHeader.Builder(JWSAlgorithm.RS256).keyID(signingKey.keyID).build(), claims)
        jwt.sign(RSASSASigner(signingKey))
        return jwt.serialize()
    }

    /** Back-channel logout: the refresh token and the caller's access token are revoked. */
    private fun logout(call: Call): MockResponse {
        val refresh = call.form["refresh_token"] ?: return oauthError(400, "invalid_request", "refresh_token missing")
        val known = refreshTokens.remove(refresh) ?: return oauthError(400, "invalid_grant", "Invalid refresh token")
        call.header("Authorization")?.removePrefix("Bearer ")?.trim()?.let { accessTokens.remove(it) }
        accessTokens.entries.removeIf { it.value.user == known.user && it.value.clientId == known.clientId }
        return noContent()
    }

    /** Front-channel logout (end_session_endpoint): ends the sessions of the id token's subject. */
    private fun endSession(call: Call): MockResponse {
        // The id_token_hint is only parsed: its signature, issuer and expiry are not checked
        // before its subject's tokens are dropped. OpenID Connect RP-Initiated Logout has the
        // provider validate the hint.
        val subject = call.query("id_token_hint")?.let { runCatching { SignedJWT.parse(it).jwtClaimsSet.subject }.getOrNull() }
        if (subject != null) {
            accessTokens.entries.removeIf { it.value.user?.id == subject }
            refreshTokens.entries.removeIf { it.value.user?.id == subject }
        }
        // The post_logout_redirect_uri is followed as given. OpenID Connect RP-Initiated Logout
        // redirects only to a URI registered for the client.
        val back = call.query("post_logout_redirect_uri")
        return if (back != null) redirect(back, "state" to call.query("state")) else noContent()
    }

    private fun userInfo(call: Call): MockResponse {
        val user = session(call.header("Authorization"))?.user ?: return oauthError(401, "invalid_token", "Token not valid")
        return json(mapOf("sub" to user.id, "preferred_username" to user.username, "given_name" to user.givenName,
            "family_name" to user.familyName, "email" to user.email, "phone_number" to user.phone))
    }

    /** Required actions (e.g. UPDATE_PASSWORD): the link the user follows, valid for the requested lifespan. */
    private fun requiredAction(call: Call): MockResponse {
        val session = session(call.header("Authorization")) ?: return oauthError(401, "invalid_token", "Token not valid")
        val user = session.user ?: return oauthError(403, "access_denied", "No user")
        val action = call.param("action")
        val key = UUID.randomUUID().toString()
        requiredActions.add(user.id to action)
        actionTokens[key] = ActionToken(user, action, call.query("redirect_uri"),
            System.currentTimeMillis() + (call.query("lifespan")?.toLongOrNull() ?: 300) * 1000)
        val link = "$issuer/login-actions/action-token?key=$key&action=$action&user=${user.id}" +
            (call.query("lifespan")?.let { "&lifespan=$it" } ?: "") +
            (call.query("redirect_uri")?.let { "&redirect_uri=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")
        return json(mapOf("link" to link))
    }

    /** A required action's link: a valid unused key completes the action, then redirects to the app's URI. */
    private fun actionToken(call: Call): MockResponse {
        val token = call.query("key")?.let { actionTokens.remove(it) }?.takeIf { it.expiresAt > System.currentTimeMillis() }
            ?: return oauthError(400, "invalid_token", "Action link expired or used")
        completedActions.add(token.user.id to token.action)
        return token.redirectUri?.let { redirect(it) } ?: noContent()
    }

    private fun oauthError(status: Int, error: String, description: String?): MockResponse =
        json(mapOf("error" to error, "error_description" to description), status)

    private fun redirect(uri: String, vararg params: Pair<String, String?>): MockResponse {
        val query = params.filter { it.second != null }
            .joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v, "UTF-8") }
        val separator = if ('?' in uri) "&" else "?"
        return MockResponse().setResponseCode(302).setHeader("Location", if (query.isEmpty()) uri else uri + separator + query)
    }
}
