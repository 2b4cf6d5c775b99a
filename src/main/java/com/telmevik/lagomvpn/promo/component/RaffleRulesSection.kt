/*
 * Pairs a rules section heading with its body text for display.
 */
package com.telmevik.lagomvpn.promo.component

internal data class RaffleRulesSection(
    val title: String,
    val body: String
)
