// Part of the server stand-ins (see StubServers): a small route table over MockWebServer requests
// and the JSON answers the handlers give.
package com.lornedor.stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal val gson: Gson = GsonBuilder().serializeNulls().create()

/** One request as the handlers see it: method, path (without query), query, headers and body. */
class Call(val request: RecordedRequest, val params: Map<String, String>) {
    val method: String = request.method ?: "GET"
    val url: HttpUrl = request.requestUrl!!
    val path: String = url.encodedPath
    val body: String by lazy { request.body.clone().readUtf8() }

    fun query(name: String): String? = url.queryParameter(name)
    fun queries(name: String): List<String> = url.queryParameterValues(name).filterNotNull()
    fun header(name: String): String? = request.getHeader(name)
    fun param(name: String): String = params.getValue(name)

    /** Form fields of an application/x-www-form-urlencoded body. */
    val form: Map<String, String> by lazy {
        body.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    val json: JsonElement? by lazy { if (body.isBlank()) null else runCatching { JsonParser.parseString(body) }.getOrNull() }

    /** Parts of a multipart/form-data body, by name (text parts only: files give their file name). */
    val multipart: Map<String, String> by lazy {
        val type = header("Content-Type") ?: return@lazy emptyMap()
        val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return@lazy emptyMap()
        body.split("--$boundary").mapNotNull { part ->
            val headers = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            val file = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            name to (file ?: part.substringAfter("\r\n\r\n").removeSuffix("\r\n"))
        }.toMap()
    }
}

/** Method and path pattern ("{name}" matches one segment) mapped to a handler. */
class Routes {
    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Call) -> MockResponse)

    private val routes = ArrayList<Route>()

    fun add(method: String, path: String, handler: (Call) -> MockResponse) {
        val names = Regex("\\{([^}]+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("^" + path.split(Regex("\\{[^}]+}")).joinToString("([^/]+)") { Regex.escape(it) } + "/?$")
        routes.add(Route(method, pattern, names, handler))
    }

    fun get(path: String, handler: (Call) -> MockResponse) = add("GET", path, handler)
    fun post(path: String, handler: (Call) -> MockResponse) = add("POST", path, handler)
    fun put(path: String, handler: (Call) -> MockResponse) = add("PUT", path, handler)
    fun patch(path: String, handler: (Call) -> MockResponse) = add("PATCH", path, handler)
    fun delete(path: String, handler: (Call) -> MockResponse) = add("DELETE", path, handler)

    /** The handler's answer, 405 for a known path under another method, else null. */
    fun answer(request: RecordedRequest): MockResponse? {
        // Some of the app's paths carry a doubled slash ("v1//workflow"); the gateway treats it as one.
        val path = request.requestUrl!!.encodedPath.replace(Regex("/{2,}"), "/")
        var pathKnown = false
        for (route in routes) {
            val match = route.pattern.find(path) ?: continue
            pathKnown = true
            if (route.method != request.method) continue
            val params = route.names.zip(match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
            return route.handler(Call(request, params))
        }
        return if (pathKnown) error(405, "method_not_allowed", "${request.method} $path") else null
    }
}

fun json(body: Any?, status: Int = 200): MockResponse =
    MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(if (body is JsonElement) body.toString() else gson.toJson(body))

fun noContent(): MockResponse = MockResponse().setResponseCode(204)

// JSON:API "errors" for the jsonapi-converter endpoints, and the gateway's "feedbacks" that the app's
// SBSErrorResponse reads (business feedback below 500, technical from 500).
fun error(status: Int, code: String, detail: String? = null): MockResponse =
    json(mapOf("errors" to listOf(mapOf("status" to status.toString(), "code" to code, "title" to code, "detail" to (detail ?: code))),
        "feedbacks" to listOf(mapOf("code" to code, "label" to (detail ?: code), "origin" to "stub", "severity" to "ERROR",
            "source" to "gateway", "spanId" to "span-$status", "type" to if (status < 500) "BUS" else "TEC")),
        "returnCode" to "ERROR", "ticketId" to "ticket-$status-$code", "traceId" to "trace-$status-$code"), status)

fun notFound(what: String): MockResponse = error(404, "not_found", what)

fun JsonElement?.at(vararg keys: String): JsonElement? {
    var current = this
    for (key in keys) {
        current = (current as? JsonObject)?.get(key) ?: return null
    }
    return current
}

fun JsonElement?.string(vararg keys: String): String? = at(*keys)?.takeIf { it.isJsonPrimitive }?.asString
