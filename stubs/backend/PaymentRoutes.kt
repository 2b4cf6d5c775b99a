// Local stand-in for the app's backend: payment providers, invoices and their payment page. An invoice
// stays pending until the page's "Pay" button (POST /_stub/payments/{invoice}/confirm) confirms it; Google
// Play purchases are never found paid.
package backend

import java.time.Duration
import java.time.Instant
import java.util.UUID

val PROVIDERS = listOf("YOOKASSA", "MONETA", "WATA")

fun Backend.statusJson(inv: Invoice) = obj(
    "id" to inv.id, "user_id" to inv.userId, "provider_id" to inv.provider, "pricing_id" to inv.tariffId,
    "provider_payment_url" to "${baseUrl}_stub/payments/${inv.id}", "provider_payment_id" to inv.providerPaymentId,
    "status" to inv.status, "paid_at" to inv.paidAt?.toString(), "is_paid" to (inv.status == "paid"),
)

/** Marks [inv] paid and puts its owner on the invoice's PRO tariff, after any paid time still left. */
fun Backend.confirm(inv: Invoice) {
    if (inv.status == "cancelled") fail(409, "The payment was cancelled")
    if (inv.status == "paid") return
    inv.status = "paid"
    inv.paidAt = Instant.now()
    val user = users.getValue(inv.userId)
    val tariff = tariffOf(inv.tariffId)!!
    val sub = user.sub ?: Sub(UUID.randomUUID().toString(), tariff.id, Instant.now()).also { user.sub = it }
    val from = if (sub.tariff.paid && !sub.expired) sub.expires else Instant.now()
    sub.tariffId = tariff.id
    sub.expires = from.plus(Duration.ofDays(tariff.days))
    sub.renew = true
    println("[backend] invoice ${inv.id} paid: ${user.email} is on ${tariff.name} until ${sub.expires}")
}

fun Backend.paymentRoutes() {
    on("GET", "/api/v1/providers/") {
        ok(obj("providers" to PROVIDERS.map { mapOf("provider_type" to it, "is_active" to true) }))
    }
    on("POST", "/api/v1/payments/init") {
        val user = user()
        if (!user.authorized) fail(403, "Purchases need a signed-in account", "PAYMENTS-001")
        val tariff = tariffOf(need("tariff_id"))?.takeIf { it.paid } ?: fail(422, "Unknown tariff", "PAYMENTS-002")
        val provider = PROVIDERS.firstOrNull { it.equals(need("provider_type"), ignoreCase = true) }
            ?: fail(400, "Unknown payment provider", "PAYMENTS-003")
        if (str("user_id")?.let { it != user.id } == true) fail(403, "user_id is not the caller", "PAYMENTS-004")
        val inv = Invoice(UUID.randomUUID().toString(), user.id, tariff.id, provider, "$provider-${backend.invoices.size + 1}")
        backend.invoices[inv.id] = inv
        ok(obj(
            "confirmation_url" to "${backend.baseUrl}_stub/payments/${inv.id}",
            "invoice_id" to inv.id, "provider_payment_id" to inv.providerPaymentId,
        ))
    }
    on("GET", "/api/v1/payments/status") {
        val invoiceId = query["invoice_id"]
        val paymentId = query["provider_payment_id"]
        if ((invoiceId == null) == (paymentId == null)) fail(422, "Give exactly one of invoice_id and provider_payment_id")
        val inv = backend.invoices.values.firstOrNull { it.id == invoiceId || it.providerPaymentId == paymentId }
            ?: fail(404, "Payment not found")
        ok(backend.statusJson(inv))
    }
    on("GET", "/_stub/payments/{invoice}") {
        val inv = backend.invoices[path("invoice")] ?: fail(404, "Payment not found")
        val tariff = tariffOf(inv.tariffId)!!
        val form = { action: String, label: String -> "<form method=\"post\" action=\"/_stub/payments/${inv.id}/$action\"><button>$label</button></form>" }
        val html = "<html><body><h3>Stand-in payment via ${inv.provider}</h3><p>${tariff.name}: ${tariff.priceRub} RUB " +
            "(${inv.status})</p>${form("confirm", "Pay")}${form("cancel", "Cancel")}</body></html>"
        Reply(200, html, "text/html; charset=utf-8")
    }
    on("POST", "/_stub/payments/{invoice}/{action}") {
        val inv = backend.invoices[path("invoice")] ?: fail(404, "Payment not found")
        when (path("action")) {
            "confirm" -> backend.confirm(inv)
            "cancel" -> if (inv.status == "pending") inv.status = "cancelled" else fail(409, "The payment is ${inv.status}")
            else -> fail(404, "Unknown action")
        }
        Reply(303, "", "text/plain", mapOf("Location" to listOf("/_stub/payment_return?invoice_id=${inv.id}")))
    }
    on("GET", "/_stub/payment_return") {
        val inv = backend.invoices[query["invoice_id"]] ?: fail(404, "Payment not found")
        Reply(200, "Payment ${inv.id} is ${inv.status}. Return to the app.", "text/plain")
    }
    on("POST", "/api/v1/applications/android/google/billing/verify") {
        user()
        need("purchase_token")
        ok(obj("success" to false, "error_code" to "PURCHASE_NOT_FOUND", "error_message" to "No paid purchase for this token"))
    }
}
