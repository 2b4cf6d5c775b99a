/*
 * Groups a user, subscription and tariff into one serializable payload.
 */
package com.telmevik.lagomvpn.subscription.domain

import com.telmevik.lagomvpn.data.User
import kotlinx.serialization.Serializable

/**
 * All three fields are required when decoding.
 */
@Serializable
data class SubscriptionInfo(
    val user: User,
    val subscription: Subscription,
    val tariff: Tariff,
)
