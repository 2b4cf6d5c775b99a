/*
 * Decides whether two subscription entries appear. The payment-renewal entry shows for a pro
 * subscription expiring within 14 days. The grace-period entry shows for a pro subscription in its
 * grace period. A null subscription yields false for both.
 */
package com.telmevik.lagomvpn.billing

import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.util.time.toInstantUtcLenientOrNull
import java.time.Duration
import java.time.Instant

private const val PAYMENT_RENEWAL_WARNING_DAYS = 14L

fun SubscriptionInfo?.shouldShowPaymentRenewalEntry(now: Instant = Instant.now()): Boolean {
    val subscription = this ?: return false
    if (!subscription.tariff.isPro) return false

    val tariffId = subscription.tariff.id
    // This tariff id, a grace period or an expired subscription hide the renewal entry.
    if (tariffId == "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b" || subscription.subscription.isGracePeriod || subscription.subscription.isExpired) {
        return false
    }

    // An expiry date that fails to parse hides the entry.
    val expiresOn = subscription.subscription.expiresOn.toInstantUtcLenientOrNull() ?: return false
    // The window is now < expiry <= now + 14 days. Expiry exactly 14 days out shows the entry, but
    // 15 days out or already past does not.
    return now.isBefore(expiresOn) &&
        !expiresOn.isAfter(now.plus(Duration.ofDays(PAYMENT_RENEWAL_WARNING_DAYS)))
}

fun SubscriptionInfo?.shouldShowGracePeriodEntry(): Boolean {
    val subscription = this ?: return false
    return subscription.tariff.isPro &&
        subscription.subscription.isGracePeriod
}
