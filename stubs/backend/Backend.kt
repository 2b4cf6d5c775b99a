// Local stand-in for the app's backend (main API and raffle API): an HTTP server on 127.0.0.1 that keeps
// users, one-time codes, tokens, devices, subscriptions, payments, background tasks and raffle progress in
// memory. It is not the real service; a one-time code "mailed" to a user is printed to stdout.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID

/** Thrown by a handler; answered as `{detail, error_code}` with [status]. */
class HttpError(val status: Int, val detail: String, val code: String? = null) : Exception(detail)

class Reply(
    val status: Int,
    val body: String,
    val type: String = "application/json",
    val headers: Map<String, List<String>> = emptyMap(),
    val bytes: ByteArray = body.toByteArray(),
)

class Route(val method: String, val pattern: Regex, val handler: Call.() -> Reply)

/** Builds a JSON object from plain values (String, Number, Boolean, null, List, Map, JsonElement). */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to json(v) })

fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::json))
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to json(it.value) })
    else -> JsonPrimitive(v.toString())
}

fun fail(status: Int, detail: String, code: String? = null): Nothing = throw HttpError(status, detail, code)

fun ok(body: JsonElement, status: Int = 200, headers: Map<String, List<String>> = emptyMap()) =
    Reply(status, body.toString(), headers = headers)

class Call(val ex: HttpExchange, private val match: MatchResult, val backend: Backend) {
    val method: String = ex.requestMethod
    val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    val body: JsonObject by lazy {
        val text = ex.requestBody.readBytes().decodeToString()
        if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
    }

    fun pathOrNull(name: String): String? = runCatching { match.groups[name]?.value }.getOrNull()
    fun path(name: String): String = pathOrNull(name)!!
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun str(key: String): String? = (body[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
    fun need(key: String): String = str(key) ?: fail(422, "Field '$key' is required")

    /** The device header that the app's device-id interceptor adds, whatever its name. */
    val deviceId: String? get() = ex.requestHeaders.entries
        .firstOrNull { it.key.contains("device", ignoreCase = true) }?.value?.firstOrNull()?.takeIf { it.isNotBlank() }

    /**
     * The caller: the user of a valid Bearer token (a bad or expired one is a 401), else the anonymous
     * user of the request's device. Accounts with an email or Telegram id are reached by token only.
     */
    fun userOrNull(): User? = with(backend) {
        val auth = header("Authorization")?.removePrefix("Bearer")?.trim()
        if (!auth.isNullOrEmpty()) {
            val session = accessTokens[auth]
            if (session == null || Instant.now() > session.expires) fail(401, "Invalid or expired access token", "AUTH-001")
            return users[session.userId]
        }
        deviceId?.let { devices[it] }?.let { users[it] }?.takeIf { !it.authorized }
    }

    fun user(): User = userOrNull() ?: fail(401, "Not authenticated", "AUTH-001")
}

class User(val id: String, var email: String? = null, var tgId: Long? = null) {
    var deviceId: String? = null
    var sub: Sub? = null
    val trackers = mutableMapOf<String, String>()
    val vlessId: String = UUID.randomUUID().toString()
    val raffles = mutableMapOf<String, RaffleProgress>()
    val authorized get() = email != null || tgId != null
}

class Sub(val id: String, var tariffId: String, var expires: Instant, var renew: Boolean = false, var dataUsage: Long = 0, var grace: Boolean = false)
class Otp(val code: String, val sentAt: Instant, val target: String?, var attemptsLeft: Int)
class Session(val userId: String, val expires: Instant)
class Invoice(val id: String, val userId: String, val tariffId: String, val provider: String, val providerPaymentId: String) {
    var status = "pending"
    var paidAt: Instant? = null
}
class Task(val id: String, val userId: String, val kind: String) {
    var status = "accepted"
    var errorCode: String? = null
    var errorMessage: String? = null
}
class Report(val userId: String?, val fields: JsonObject, val at: Instant)

/**
 * The stand-in. [port] 0 takes any free port; [mail] is where a one-time code for an address goes
 * (printed by default, as an email would reach the person running it).
 */
class Backend(
    port: Int = 0,
    val mail: (to: String, code: String) -> Unit = { to, code -> println("[backend] one-time code for $to: $code") },
) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val raffleBaseUrl: String get() = "${baseUrl}raffle/api/v1/"

    val routes = mutableListOf<Route>()
    val users = mutableMapOf<String, User>()
    val devices = mutableMapOf<String, String>()
    val codes = mutableMapOf<String, Otp>()
    val blockedUntil = mutableMapOf<String, Instant>()
    val accessTokens = mutableMapOf<String, Session>()
    val refreshTokens = mutableMapOf<String, Session>()
    val usedRefreshTokens = mutableMapOf<String, String>()
    val refreshAnswers = mutableMapOf<String, Reply>()
    val invoices = mutableMapOf<String, Invoice>()
    val tasks = mutableMapOf<String, Task>()
    val reports = mutableListOf<Report>()
    val startedAt: Instant = Instant.now()
    val raffles = listOf(Raffle("spring", LocalDate.now(ZoneOffset.UTC).minusDays(3), LocalDate.now(ZoneOffset.UTC).plusDays(27)))

    init {
        authRoutes()
        accountRoutes()
        paymentRoutes()
        promoRoutes()
        server.createContext("/") { handle(it) }
    }

    fun on(method: String, path: String, handler: Call.() -> Reply) {
        routes += Route(method, Regex(path.replace(Regex("""\{(\w+)}"""), "(?<$1>[^/]+)")), handler)
    }

    fun start(): Backend = apply { server.start() }
    fun stop() = server.stop(0)

    // One handler thread (the server's default), so the state needs no locks.
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val reply = try {
            val hits = routes.filter { it.pattern.matches(path) }
            val route = hits.firstOrNull { it.method == ex.requestMethod }
                ?: fail(if (hits.isEmpty()) 404 else 405, "No route for ${ex.requestMethod} $path")
            route.handler(Call(ex, route.pattern.matchEntire(path)!!, this))
        } catch (e: HttpError) {
            ok(obj("detail" to e.detail, "error_code" to e.code), e.status)
        } catch (e: IllegalArgumentException) {
            ok(obj("detail" to "Invalid request: ${e.message}", "error_code" to "VALIDATION"), 422)
        } catch (e: Exception) {
            ok(obj("detail" to "Server error: $e"), 500)
        }
        println("[backend] ${ex.requestMethod} ${ex.requestURI} -> ${reply.status}")
        val bytes = reply.bytes
        reply.headers.forEach { (k, v) -> ex.responseHeaders[k] = v }
        ex.responseHeaders["Content-Type"] = listOf(reply.type)
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }
}

/** Starts the stand-in: `main [port]` (default 8080; 0 = any free port). */
fun main(args: Array<String>) {
    val backend = Backend(args.firstOrNull()?.toInt() ?: 8080).start()
    println("[backend] stand-in at ${backend.baseUrl} (raffle base ${backend.raffleBaseUrl})")
}
