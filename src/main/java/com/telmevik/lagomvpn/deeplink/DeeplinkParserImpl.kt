/*
 * Maps a URI's lowercased host to a route function that builds a link from query parameters.
 * Unknown hosts log a warning and give null.
 */
package com.telmevik.lagomvpn.deeplink

import android.net.Uri
import android.util.Log
import java.util.Locale

class DeeplinkParserImpl : DeeplinkParser {

    /**
     * Keys must be lowercase to match parse. reload and subscription_promo ignore the URI, while
     * the raffle routes keep a missing slug as null.
     */
    private val routeParsers: Map<String, (Uri) -> Deeplink?> =
        mapOf(
            "auth" to ::parseAuth,
            "payment_return" to ::parsePaymentReturn,
            "reload" to { ReloadDeeplink },
            "subscription_promo" to { SubscriptionPromoDeeplink },
            "raffle_screen" to { uri ->
                RaffleScreenDeeplink(uri.getQueryParameter("slug"))
            },
            "raffle_finished" to { uri ->
                RaffleFinishedDeeplink(uri.getQueryParameter("slug"))
            }
        )

    override fun parse(uri: Uri): Deeplink? {
        // A URI with no host yields null without logging. Locale.ROOT keeps the lowercasing the
        // same on every device locale, so AUTH still matches auth.
        val route = uri.host?.lowercase(Locale.ROOT) ?: return null
        val parser = routeParsers[route]
        if (parser == null) {
            Log.w(TAG, "Unknown deeplink route='$route', uri='$uri'")
        }
        return parser?.invoke(uri)
    }

    private fun parseAuth(uri: Uri): Deeplink? {
        val login = uri.getQueryParameter("tg_id")
        val code = uri.getQueryParameter("code")

        // Both parameters are required, so ?tg_id=5 with no code gives null.
        if (login.isNullOrEmpty() || code.isNullOrEmpty()) {
            return null
        }

        return AuthDeeplink(
            login = login,
            code = code
        )
    }

    private fun parsePaymentReturn(uri: Uri): Deeplink? {
        val invoiceId = uri.getQueryParameter("invoice_id")

        // A missing or empty invoice_id yields null.
        if (invoiceId.isNullOrEmpty()) {
            return null
        }

        return PaymentReturnDeeplink(invoiceId)
    }

    companion object {
        private const val TAG = "DeeplinkParser"
    }
}
