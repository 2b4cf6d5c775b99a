package com.telmevik.lagomvpn.data.crypto

import android.util.Base64

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * Decrypts tokens encrypted with the Android Keystore AES-GCM key
 * (alias `lagom_token_key_v1`).
 *
 * Layout: a single base64 blob of `[12-byte IV][ciphertext with GCM tag appended]`,
 * AES/GCM/NoPadding, 128-bit tag.
 *
 * Throws if the Keystore entry is missing or the blob is corrupt.
 */
internal object LegacyAesGcmDecryptor {
    private const val ANDROID_KEYSTORE = "AndroidKeyStore"
    private const val KEY_ALIAS = "lagom_token_key_v1"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val GCM_IV_LENGTH = 12
    private const val GCM_TAG_LENGTH_BITS = 128

    fun decrypt(encoded: String): String {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
        // The Android Keystore must be loaded before lookup. It takes no stream or password.
        keyStore.load(null)
        val secretKey = (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.secretKey
            ?: error("Key '$KEY_ALIAS' not found in KeyStore")

        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        // The first 12 bytes are the IV. A blob shorter than that makes copyOfRange throw.
        val iv = bytes.copyOfRange(0, GCM_IV_LENGTH)
        val ciphertext = bytes.copyOfRange(GCM_IV_LENGTH, bytes.size)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKey,
            GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv),
        )
        // doFinal checks the 128-bit tag and throws on a wrong key, a wrong IV or altered bytes.
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }
}
