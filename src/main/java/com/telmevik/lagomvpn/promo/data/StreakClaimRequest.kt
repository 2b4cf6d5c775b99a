/*
 * Serializable streak-claim payload carrying only the visit date, written under the serialized key
 * visit_date.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StreakClaimRequest(@SerialName("visit_date") val visitDate: String)
