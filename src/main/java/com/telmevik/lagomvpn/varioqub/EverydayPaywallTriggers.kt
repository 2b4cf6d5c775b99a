package com.telmevik.lagomvpn.varioqub

/**
 * Three variants for how often the everyday paywall is triggered.
 */
enum class EverydayPaywallTriggers(override val raw: String): Variant {
    OncePerDay("0_current"),
    EverySession("1_every_session"),
    EveryTwoSessions("2_every_2_sessions"),
}
