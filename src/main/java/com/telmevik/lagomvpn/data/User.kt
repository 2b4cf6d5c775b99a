/*
 * Holds a user record decoded from JSON with snake_case keys, and copies it field by field to and
 * from the database UserEntity.
 */
package com.telmevik.lagomvpn.data

import com.telmevik.lagomvpn.data.db.entity.UserEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding; every other field falls back to null if its key is missing.
 */
@Serializable
data class User(
    val id: String,
    @SerialName("tg_id")            val tgId: Long? = null,
    val username: String? = null,
    val email: String? = null,
    @SerialName("device_id")        val deviceId: String? = null,
    @SerialName("referral_link")    val referralLink: String? = null,
    @SerialName("cohort_group")     val cohortGroup: String? = null,
    val referer: String? = null,
) {
    /**
     * Only tgId or email counts, so a user with just a username or deviceId is not authorized.
     */
    fun isAuthorized() = tgId != null || email != null

    /**
     * This constructor and toEntity map the same eight fields, so a new field must be added in
     * both places.
     */
    constructor(entity: UserEntity) : this(
        id           = entity.id,
        tgId         = entity.tgId,
        username     = entity.username,
        email        = entity.email,
        deviceId     = entity.deviceId,
        referralLink = entity.referralLink,
        cohortGroup  = entity.cohortGroup,
        referer      = entity.referer,
    )

    fun toEntity() = UserEntity(
        id           = id,
        username     = username,
        tgId         = tgId,
        deviceId     = deviceId,
        email        = email,
        referralLink = referralLink,
        cohortGroup  = cohortGroup,
        referer      = referer,
    )
}
