/*
 * Maps one row of the Room server table, keyed by id, where only access may be null.
 */
package com.telmevik.lagomvpn.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "server")
data class ServerEntity(
    @PrimaryKey val id: String,
    val configJson: String,
    val remarks: String,
    val access: String?
) {}
