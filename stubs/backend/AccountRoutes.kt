// Local stand-in for the app's backend: provisioning, subscription, xray configs, eligibility, renewals
// and the background tasks that carry them out.
package backend

import feature.payment.domain.TariffCatalog
import java.time.Duration
import java.time.Instant
import java.util.UUID

const val FREE_TARIFF = "179b2bd4-4be5-4eb5-b21d-d5cf0571e35d"
const val ONE_DAY_TRIAL_TARIFF = "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b"
const val GIB = 1L shl 30

class TariffInfo(val id: String, val name: String, val days: Long, val pro: Boolean, val paid: Boolean, val priceRub: Long = 0)

/** The free and one-day-trial tariffs, and the paid PRO tariffs of the app's catalogue. */
fun tariffOf(id: String?): TariffInfo? = when (id) {
    FREE_TARIFF -> TariffInfo(id, "FREE", 30, pro = false, paid = false)
    ONE_DAY_TRIAL_TARIFF -> TariffInfo(id, "ONE_DAY_TRIAL", 1, pro = true, paid = false)
    else -> TariffCatalog.byId(id)?.let {
        val days = when {
            "WEEKLY" in it.name -> 7L
            "THREE_MONTHS" in it.name -> 90L
            "YEAR" in it.name -> 365L
            else -> 30L
        }
        TariffInfo(id!!, it.name, days, pro = true, paid = true, priceRub = it.priceRub)
    }
}

class Location(val name: String, val free: Boolean)

val LOCATIONS = listOf(
    Location("Netherlands", true), Location("Germany", true),
    Location("Finland", false), Location("United States", false), Location("Japan", false),
)

val Sub.tariff get() = tariffOf(tariffId)!!
val Sub.expired get() = Instant.now() > expires
val User.pro get() = sub?.let { it.tariff.pro && !it.expired } == true

fun Backend.userJson(u: User) = obj(
    "id" to u.id, "tg_id" to u.tgId, "username" to u.tgId?.let { "tg$it" }, "email" to u.email,
    "device_id" to u.deviceId, "referral_link" to "${baseUrl}invite/${u.id}",
)

fun tariffJson(t: TariffInfo, active: Boolean = true) = obj(
    "id" to t.id, "name" to t.name, "description" to "${t.days} days", "is_paid" to t.paid, "is_pro" to t.pro, "is_active" to active,
)

/** A VLESS config for [loc]; its server is this machine (the stand-in's own port answers the TCP ping). */
fun Backend.xrayConfig(loc: Location, user: User) = obj(
    "remarks" to loc.name,
    "log" to mapOf("loglevel" to "warning"),
    "outbounds" to listOf(
        mapOf(
            "tag" to "proxy", "protocol" to "vless",
            "settings" to mapOf("vnext" to listOf(mapOf(
                "address" to "127.0.0.1", "port" to port,
                "users" to listOf(mapOf("id" to user.vlessId, "encryption" to "none", "flow" to "")),
            ))),
            "streamSettings" to mapOf("network" to "tcp", "security" to "none"),
        ),
        mapOf("tag" to "direct", "protocol" to "freedom"),
        mapOf("tag" to "block", "protocol" to "blackhole"),
    ),
)

fun Call.ownSub(): Sub = user().sub?.takeIf { it.id == path("subscriptionId") } ?: fail(404, "Subscription not found")

fun Call.newTask(kind: String): Reply {
    ownSub()
    val task = Task(UUID.randomUUID().toString(), user().id, kind).also { backend.tasks[it.id] = it }
    return ok(obj("status" to task.status, "task_id" to task.id, "status_url" to "/api/v2/background-tasks/${task.id}"), 202)
}

/** Carries out a renewal or tariff task once; only a paid subscription can have its renewal changed. */
fun Backend.runTask(task: Task) {
    val sub = users[task.userId]?.sub
    val error = when {
        sub == null || !sub.tariff.paid -> "NOT_PAID_SUBSCRIPTION" to "The subscription is not a paid one"
        task.kind == "resume" && sub.expired -> "SUBSCRIPTION_EXPIRED" to "An expired subscription cannot renew"
        else -> null
    }
    if (error != null) {
        task.status = "rejected"
        task.errorCode = error.first
        task.errorMessage = error.second
        return
    }
    when (task.kind) {
        "cancel" -> sub!!.renew = false
        "resume" -> sub!!.renew = true
        "free" -> sub!!.apply {
            tariffId = FREE_TARIFF
            expires = Instant.now().plus(Duration.ofDays(30))
            renew = false
        }
    }
    task.status = "succeeded"
}

fun Backend.accountRoutes() {
    on("POST", "/api/v1/applications/provision-necessary-data") {
        val tariff = tariffOf(need("tariff_id"))?.takeIf { !it.paid } ?: fail(422, "Unknown or paid tariff")
        val user = userOrNull() ?: backend.newUser().also { u ->
            val device = deviceId ?: fail(400, "Device id header missing")
            backend.devices[device] = u.id
            u.deviceId = device
        }
        if (user.sub == null) user.sub = Sub(UUID.randomUUID().toString(), tariff.id, Instant.now().plus(Duration.ofDays(tariff.days)))
        ok(obj("user_id" to user.id, "subscription_id" to user.sub!!.id))
    }
    on("GET", "/api/v1/applications/subscription-info") {
        val user = userOrNull() ?: fail(404, "User not found")
        val sub = user.sub ?: fail(404, "Subscription is not ready")
        val t = sub.tariff
        ok(obj(
            "user" to backend.userJson(user),
            "subscription" to obj(
                "id" to sub.id, "monthly_data_limit" to (if (t.pro) 1024 else 10) * GIB, "expires_on" to sub.expires.toString(),
                "data_usage" to sub.dataUsage, "is_expired" to sub.expired, "renew" to sub.renew, "is_grace_period" to sub.grace,
            ),
            "tariff" to tariffJson(t, !sub.expired),
        ))
    }
    on("POST", "/api/v1/applications/provision-xray-config") {
        val user = user()
        if (user.sub == null) fail(404, "Subscription is not ready")
        ok(obj("config" to LOCATIONS.filter { it.free || user.pro }.map { backend.xrayConfig(it, user) }))
    }
    on("GET", "/api/v1/applications/pro-locations") {
        ok(obj("locations" to LOCATIONS.filter { !it.free }.map { mapOf("name" to it.name, "addresses" to listOf("127.0.0.1")) }))
    }
    on("GET", "/api/v1/payment-eligibilities") {
        // an anonymous device may see the paywall too: its purchase needs a sign-in (PAYMENTS-001)
        userOrNull() ?: fail(404, "Account not found")
        ok(obj("eligible" to true))
    }
    on("DELETE", "/api/v2/subscriptions/{subscriptionId}/renewals") { newTask("cancel") }
    on("POST", "/api/v2/subscriptions/{subscriptionId}/renewals") { newTask("resume") }
    on("DELETE", "/api/v2/paid-subscriptions/{subscriptionId}") { newTask("free") }
    on("GET", "/api/v2/background-tasks/{taskId}") {
        val task = backend.tasks[path("taskId")] ?: fail(404, "Task not found")
        when (task.status) {
            "accepted" -> task.status = "running"
            "running" -> backend.runTask(task)
        }
        ok(obj("id" to task.id, "status" to task.status, "error_code" to task.errorCode, "error_message" to task.errorMessage))
    }
}
