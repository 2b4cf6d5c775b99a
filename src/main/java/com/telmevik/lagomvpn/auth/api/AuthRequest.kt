package com.telmevik.lagomvpn.auth.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for auth calls.
 *
 * `platform` defaults to `ANDROID_APP`; all other fields are optional and
 * are left out of the payload when null.
 */
@Serializable
data class AuthRequest(
    /** Client platform, `ANDROID_APP` by default. */
    val platform: String = "ANDROID_APP",
    /** Login entered by the user. */
    val login: String? = null,
    /** Code entered by the user. */
    val code: String? = null,
    /** Auth provider. */
    val provider: String? = null,
    /** Google ID token, sent as `id_token`. */
    @SerialName("id_token") val googleIdToken: String? = null,
    /** Account e-mail. */
    val email: String? = null,
    /** Replacement e-mail. */
    @SerialName("new_email") val newEmail: String? = null,
    /** Telegram user id. */
    @SerialName("tg_id") val tgId: Long? = null,
    /** Whether an e-mail should be sent. */
    @SerialName("send_email") val sendEmail: Boolean? = null,
    /** Device identifier. */
    @SerialName("device_id") val deviceId: String? = null,
)
