package com.telmevik.lagomvpn.promo

import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo

/**
 * Both mappers use this set, so they agree on which tariffs count as trial.
 */
private val trialTariffIds = setOf(
    "7d97ed3d-613f-4754-b616-6fb5737d9328",
    "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b"
)

// Maps the tariff id to its analytics label (trial or term in months).
private fun SubscriptionInfo?.toTarifAnalytics(): String =
    when (this?.tariff?.id) {
        in trialTariffIds -> "trial"
        "a0e4e1b1-379c-4d71-bd56-311f19968ceb" -> "1"
        "5f6e6b65-3167-46b2-a71c-b7b6208e769e" -> "3"
        "34d4c717-daa0-4b81-a8ec-37a34c2ff5ed" -> "12"
        else -> "unknown"
    }

private fun SubscriptionInfo?.toSubAnalytics(): String {
    if (this == null) return "free"
    // Checked before the pro test, so an active trial reports "trial" even on a pro tariff; any
    // expired subscription ends as "free".
    val isTrial = tariff.id in trialTariffIds && !subscription.isExpired()
    if (isTrial) return "trial"
    return if (tariff.isPro && !subscription.isExpired()) "paid" else "free"
}
