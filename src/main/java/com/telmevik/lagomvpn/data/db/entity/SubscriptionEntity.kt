/*
 * Maps one row of the Room subscription table keyed by id. Every column is non-null, with two Long
 * amounts, expiresOn stored as text, and six Boolean flags.
 */
package com.telmevik.lagomvpn.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "subscription")
data class SubscriptionEntity(
    @PrimaryKey val id: String,
    val monthlyDataLimit: Long,
    val dataUsage: Long,
    val expiresOn: String,
    val isExpired: Boolean,
    val renew: Boolean,
    val isGracePeriod: Boolean,
    val tariffId: String,
    val tariffName: String,
    val tariffDescription: String,
    val isPaid: Boolean,
    val isPro: Boolean,
    val isActive: Boolean
)
