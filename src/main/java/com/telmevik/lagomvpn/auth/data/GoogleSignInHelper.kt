/*
 * Pulls a Google ID token out of a Credential Manager result and makes random nonces for sign-in.
 * A typed Google credential gives its token directly; a custom credential works only when its type
 * matches one of two Google ID token types, and anything else yields null.
 */
package com.telmevik.lagomvpn.auth.data

import androidx.credentials.CustomCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.SecureRandom
import java.util.Base64

object GoogleSignInHelper {
    private val secureRandom by lazy { SecureRandom() }

    fun extractIdToken(credential: Any): String? {
        return when (credential) {
            is GoogleIdTokenCredential -> credential.idToken
            is CustomCredential -> {
                // Parsing errors from createFrom are caught, so malformed credential data returns
                // null instead of throwing.
                runCatching {
                    if (credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL" ||
                        credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL"
                    ) {
                        GoogleIdTokenCredential.createFrom(credential.data).idToken
                    } else {
                        null
                    }
                }.getOrNull()
            }
            else -> null
        }
    }

    fun generateSecureRandomNonce(): String {
        val bytes = ByteArray(32)
        secureRandom.nextBytes(bytes)
        // 32 random bytes encode to 43 URL-safe characters once padding is dropped.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
