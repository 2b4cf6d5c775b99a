// Local stand-in for the app's backend: sign-up, one-time codes, tokens, devices, email change.
package backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlin.random.Random

const val CODE_TTL_SECONDS = 600L
const val RESEND_SECONDS = 60L
const val CODE_ATTEMPTS = 3
const val BLOCK_SECONDS = 300L
val ACCESS_TTL: Duration = Duration.ofMinutes(15)
val REFRESH_TTL: Duration = Duration.ofDays(30)

fun Backend.userByEmail(email: String) = users.values.firstOrNull { it.email == email }

fun Backend.newUser(email: String? = null, tgId: Long? = null) =
    User(UUID.randomUUID().toString(), email, tgId).also { users[it.id] = it }

private fun Backend.checkBlocked(key: String) {
    val until = blockedUntil[key] ?: return
    val left = Duration.between(Instant.now(), until).seconds
    if (left > 0) fail(403, "Too many attempts. Blocked for $left seconds", "AUTH-002")
}

/** Sends a fresh code for [key] to [to] unless one went out less than [RESEND_SECONDS] ago. */
fun Backend.sendCode(key: String, to: String, target: String? = null, send: Boolean = true): Reply {
    checkBlocked(key)
    codes[key]?.let {
        if (Instant.now() < it.sentAt.plusSeconds(RESEND_SECONDS)) fail(400, "Code already sent recently", "OTP-003")
    }
    val code = "%06d".format(Random.nextInt(1_000_000))
    codes[key] = Otp(code, Instant.now(), target, CODE_ATTEMPTS)
    mail(to, code)
    return ok(obj("message" to "Code sent", "ttl" to RESEND_SECONDS, "email_sent" to send, "new_email" to target))
}

/** Checks [code] against the one sent for [key]: each miss uses an attempt, the last miss blocks the login. */
fun Backend.checkCode(key: String, code: String?): Otp {
    checkBlocked(key)
    val otp = codes[key] ?: fail(400, "No code was requested", "OTP-002")
    if (Instant.now() > otp.sentAt.plusSeconds(CODE_TTL_SECONDS)) {
        codes.remove(key)
        fail(410, "Code expired", "OTP-004")
    }
    if (otp.code != code) {
        otp.attemptsLeft--
        if (otp.attemptsLeft <= 0) {
            codes.remove(key)
            blockedUntil[key] = Instant.now().plusSeconds(BLOCK_SECONDS)
            fail(403, "Too many attempts. Blocked for $BLOCK_SECONDS seconds", "AUTH-002")
        }
        val left = if (otp.attemptsLeft == 1) "last attempt (1 left)" else "(${otp.attemptsLeft} left)"
        fail(401, "Invalid code, $left", "OTP-001")
    }
    codes.remove(key)
    return otp
}

fun Backend.issueTokens(user: User): Pair<String, String> {
    val access = "at-" + UUID.randomUUID()
    val refresh = "rt-" + UUID.randomUUID()
    accessTokens[access] = Session(user.id, Instant.now().plus(ACCESS_TTL))
    refreshTokens[refresh] = Session(user.id, Instant.now().plus(REFRESH_TTL))
    return access to refresh
}

fun Backend.revokeTokens(userId: String) {
    accessTokens.values.removeIf { it.userId == userId }
    refreshTokens.entries.filter { it.value.userId == userId }.forEach { (t, s) ->
        refreshTokens.remove(t)
        usedRefreshTokens[t] = s.userId
    }
}

fun Backend.tokenBody(user: User) = issueTokens(user).let { (a, r) ->
    obj("access_token" to a, "refresh_token" to r, "token_type" to "Bearer")
}

fun Backend.tokenCookies(user: User) = issueTokens(user).let { (a, r) ->
    mapOf("Set-Cookie" to listOf("access_token=$a; Path=/; HttpOnly", "refresh_token=$r; Path=/; HttpOnly"))
}

/** The account for [email]: the existing one, else this device's anonymous user, else a new one. */
fun Call.claimUser(email: String): User = with(backend) {
    userByEmail(email) ?: (runCatching { userOrNull() }.getOrNull()?.takeIf { !it.authorized } ?: newUser())
        .also { it.email = email }
}

fun Call.email(key: String = "email"): String =
    need(key).trim().lowercase().also { if (!Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""").matches(it)) fail(422, "Invalid email") }

/** The `email` claim of a JWT id token; an opaque token (Yandex) stands for a provider-local address. */
private fun emailOf(provider: String, token: String): String {
    val payload = token.split('.').getOrNull(1)?.let {
        runCatching { Base64.getUrlDecoder().decode(it.trimEnd('=')).decodeToString() }.getOrNull()
    }
    Regex(""""email"\s*:\s*"([^"]+)"""").find(payload.orEmpty())?.let { return it.groupValues[1].lowercase() }
    return "${provider}-${UUID.nameUUIDFromBytes(token.toByteArray()).toString().take(12)}@$provider.local"
}

fun Backend.authRoutes() {
    on("POST", "/api/v1/auth/register") {
        val email = email()
        if (backend.userByEmail(email) != null) fail(409, "User already exists", "AUTH-003")
        backend.sendCode("email:$email", email)
    }
    on("POST", "/api/v1/auth/verify-email") {
        val email = email()
        if (backend.userByEmail(email) != null) fail(409, "User already exists", "AUTH-003")
        backend.checkCode("email:$email", str("code"))
        val user = claimUser(email)
        ok(obj("message" to "Email verified", "user_id" to user.id), headers = backend.tokenCookies(user))
    }
    on("POST", "/api/v1/auth/generate-code") {
        val tgId = str("tg_id")?.toLong()
        val send = str("send_email")?.toBoolean() ?: true
        if (tgId != null) {
            if (backend.users.values.none { it.tgId == tgId }) fail(400, "User not found", "AUTH-004")
            backend.sendCode("tg:$tgId", "Telegram user $tgId", send = send)
        } else {
            val email = email()
            if (backend.userByEmail(email) == null) fail(400, "User not found", "AUTH-004")
            backend.sendCode("email:$email", email, send = send)
        }
    }
    on("POST", "/api/v1/auth/login") {
        val login = need("login").trim()
        val user = login.toLongOrNull()?.let { id -> backend.users.values.firstOrNull { it.tgId == id } }
            ?: backend.userByEmail(login.lowercase()) ?: fail(401, "User not found", "AUTH-004")
        backend.checkCode(if (user.email == login.lowercase()) "email:${user.email}" else "tg:$login", str("code"))
        ok(backend.tokenBody(user))
    }
    on("POST", "/api/v1/auth/oauth2/id-token") {
        val provider = need("provider").lowercase()
        if (provider != "google" && provider != "yandex") fail(400, "Unsupported provider $provider")
        ok(backend.tokenBody(claimUser(emailOf(provider, need("id_token")))))
    }
    on("POST", "/api/v1/auth/logout") {
        val user = userOrNull()
        if (user != null) backend.revokeTokens(user.id)
        str("device_id")?.let { d -> if (backend.devices[d] == user?.id) backend.devices.remove(d) }
        ok(obj("message" to "Logged out", "user_id" to user?.id))
    }
    on("POST", "/api/v1/auth/refresh") {
        val key = header("X-Idempotency-Key")
        key?.let { backend.refreshAnswers[it] }?.let { return@on it }
        val token = header("Cookie").orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("refresh_token=") }?.substringAfter('=') ?: fail(401, "No refresh token")
        backend.usedRefreshTokens[token]?.let {
            backend.revokeTokens(it)
            fail(401, "Refresh token was already used", "REFRESH_TOKEN_REUSE_DETECTED")
        }
        val session = backend.refreshTokens.remove(token) ?: fail(401, "Invalid refresh token")
        backend.usedRefreshTokens[token] = session.userId
        if (Instant.now() > session.expires) fail(401, "Refresh token expired")
        ok(backend.tokenBody(backend.users.getValue(session.userId))).also { if (key != null) backend.refreshAnswers[key] = it }
    }
    on("POST", "/api/v1/applications/assign-device") {
        val user = user()
        val device = need("device_id")
        val updated = backend.devices.put(device, user.id) != user.id
        user.deviceId = device
        ok(obj("message" to "Device assigned", "user_id" to user.id, "device_id_updated" to updated))
    }
    on("POST", "/api/v1/applications/trackers") {
        val user = user()
        val list = body["trackers"] as? JsonArray ?: fail(422, "Field 'trackers' is required")
        list.map { it.jsonObject }.forEach { user.trackers[it.getValue("type").jsonPrimitive.content] = it.getValue("tracker").jsonPrimitive.content }
        ok(obj("message" to "${list.size} trackers saved", "user_id" to user.id))
    }
    on("POST", "/api/v1/auth/change-email/request") {
        val user = user()
        val email = email("new_email")
        if (backend.userByEmail(email)?.let { it != user } == true) fail(409, "Email is bound to another account", "BIND-001")
        backend.sendCode("change:${user.id}", email, target = email)
    }
    on("POST", "/api/v1/auth/change-email/verify") {
        val user = user()
        val email = backend.checkCode("change:${user.id}", str("code")).target!!
        if (backend.userByEmail(email)?.let { it != user } == true) fail(409, "Email is bound to another account", "BIND-001")
        val old = user.email
        val anonymous = !user.authorized
        user.email = email
        val body = obj("message" to "Email changed", "user_id" to user.id, "old_email" to old, "new_email" to email)
        ok(body, headers = if (anonymous) backend.tokenCookies(user) else emptyMap())
    }
    on("POST", "/api/v1/auth/bind-telegram/generate") {
        val user = user()
        val link = "https://t.me/stand_in_bot?start=bind_${user.id.take(8)}${Random.nextInt(1000, 9999)}"
        println("[backend] Telegram bind link for ${user.email ?: user.id}: $link")
        ok(obj("message" to "Open Telegram to bind", "user_id" to user.id, "deep_link" to link))
    }
}
