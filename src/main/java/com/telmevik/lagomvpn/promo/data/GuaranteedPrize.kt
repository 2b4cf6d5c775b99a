/*
 * Serializable prize record: a code, progress against a threshold, and an unlocked flag.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.Serializable

@Serializable
data class GuaranteedPrize(
    val code: String,
    val progress: Int,
    val threshold: Int,
    val unlocked: Boolean
)
