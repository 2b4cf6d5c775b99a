/*
 * Serializable catalog item that pairs a raffle's slug with its current status.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.Serializable

@Serializable
data class RaffleCatalogEntry(
    val slug: String,
    val status: RaffleStatus,
)
