/*
 * Checks under Robolectric, which lets android.net.Uri run in a JVM test, that each known host
 * maps to its deeplink, while a blank or missing required query value or an unknown host gives
 * null.
 */
package com.telmevik.lagomvpn.deeplink

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // a rule test: no app start needed
class DeeplinkParserTest {
    private fun parse(uri: String) = DeeplinkParserImpl().parse(Uri.parse(uri))

    @Test
    fun eachHostGivesItsDeeplinkAndIncompleteOrUnknownOnesNone() {
        // The host is written "Auth" here yet still matches, so the parser's host check must
        // ignore case.
        assertEquals(AuthDeeplink("42", "1234"), parse("lagomvpn://Auth?tg_id=42&code=1234"))
        assertEquals(null, parse("lagomvpn://auth?tg_id=&code=1234"))
        assertEquals(PaymentReturnDeeplink("inv-1"), parse("lagomvpn://payment_return?invoice_id=inv-1"))
        assertEquals(null, parse("lagomvpn://payment_return"))
        assertEquals(ReloadDeeplink, parse("lagomvpn://reload"))
        assertEquals(SubscriptionPromoDeeplink, parse("lagomvpn://subscription_promo"))
        assertEquals(RaffleScreenDeeplink("spring"), parse("lagomvpn://raffle_screen?slug=spring"))
        // No query value is given, yet a deeplink still comes back, holding null, whereas
        // payment_return without its value gives null.
        assertEquals(RaffleFinishedDeeplink(null), parse("lagomvpn://raffle_finished"))
        assertEquals(null, parse("lagomvpn://unknown"))
    }
}
