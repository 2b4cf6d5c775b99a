package com.telmevik.lagomvpn.data.db.entity

/**
 * Only id is non-null; every other field may be absent.
 */
data class UserEntity(
    val id: String,
    val username: String?,
    val tgId: Long?,
    val deviceId: String?,
    val email: String?,
    val referralLink: String?,
    val cohortGroup: String?,
    val referer: String?,
)
