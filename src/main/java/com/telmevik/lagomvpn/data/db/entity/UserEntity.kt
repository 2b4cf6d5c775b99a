/*
 * Defines the Room table "user", one row per string id, where every other column may be null.
 */
package com.telmevik.lagomvpn.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only the primary key id is non-null; the other columns may be missing.
 */
@Entity(tableName = "user")
data class UserEntity(
    @PrimaryKey val id: String,
    val username: String?,
    val tgId: Long?,
    val deviceId: String?,
    val email: String?,
    val referralLink: String?,
    val cohortGroup: String?,
    val referer: String?,
)
