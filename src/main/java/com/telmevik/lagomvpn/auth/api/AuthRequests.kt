package com.telmevik.lagomvpn.auth.api

/**
 * Factory for auth DTOs, so callers never construct the multi-field [AuthRequest]
 * and pass the unused fields as nulls by hand.
 */
object AuthRequests {

    fun register(email: String, platform: String = "ANDROID_APP"): AuthRequest =
        AuthRequest(platform = platform, email = email)

    /**
     * Sets no platform, unlike register, even though both take the same email.
     */
    fun verifyEmail(email: String, code: String): AuthRequest =
        AuthRequest(email = email, code = code)

    /**
     * Email and tgId are both optional and nothing here requires either, so calling with neither
     * builds a request with no account identifier.
     */
    fun generateCode(
        email: String? = null,
        tgId: Long? = null,
        sendEmail: Boolean = true,
        platform: String = "ANDROID_APP",
    ): AuthRequest = AuthRequest(platform = platform, email = email, tgId = tgId, sendEmail = sendEmail)

    fun login(login: String?, code: String, platform: String = "ANDROID_APP"): AuthRequest =
        AuthRequest(login = login, code = code, platform = platform)

    fun assignDevice(deviceId: String): AssignDeviceRequest = AssignDeviceRequest(deviceId)

    fun sendTrackers(trackers: List<ApplicationTracker>): ApplicationTrackersRequest =
        ApplicationTrackersRequest(trackers)

    fun logout(platform: String = "ANDROID_APP", deviceId: String? = null): AuthRequest =
        AuthRequest(platform = platform, deviceId = deviceId)

    // Email-change two-step: request, then verify with the received code.
    fun changeEmailRequest(newEmail: String, platform: String = "ANDROID_APP"): AuthRequest =
        AuthRequest(platform = platform, newEmail = newEmail)

    /**
     * Unlike changeEmailRequest, this step sets no platform; only the code is sent.
     */
    fun changeEmailVerify(code: String): AuthRequest =
        AuthRequest(code = code)

    // Telegram account-linking.
    fun bindTelegramGenerate(platform: String): AuthRequest = AuthRequest(platform = platform)

    // LAGOM TV.
    fun generateTvCode(tgId: Long): AuthRequest =
        AuthRequest(platform = "LAGOM_TV_APP", tgId = tgId, sendEmail = false)

    /**
     * Pins the platform to LAGOM_TV_APP, matching generateTvCode, and carries only the code, with
     * no tgId.
     */
    fun loginTv(code: String): AuthRequest = AuthRequest(platform = "LAGOM_TV_APP", code = code)

    // Google sign-in/sign-up exchange with the Google ID token.
    fun loginWithGoogle(
        provider: String = "google",
        googleIdToken: String,
        platform: String = "ANDROID_APP",
    ): AuthRequest = AuthRequest(platform = platform, provider = provider, googleIdToken = googleIdToken)
}
