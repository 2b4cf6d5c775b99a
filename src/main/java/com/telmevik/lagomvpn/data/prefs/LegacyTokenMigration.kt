package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.telmevik.lagomvpn.data.crypto.LegacyAesGcmDecryptor
import kotlinx.coroutines.flow.first

/**
 * One-shot migration from the legacy `lagom_tokens_secure` DataStore, whose values are
 * encrypted with [LegacyAesGcmDecryptor], to the `lagom_tokens_v2` store behind
 * [SecureTokenDataStore].
 *
 * A non-blank refresh token is required; the access token is forwarded only when it is
 * non-blank. A decryption failure of either token is logged and rethrown.
 */

private val Context.legacyTokenDataStore by preferencesDataStore("lagom_tokens_secure")

/**
 * These names must match what the legacy store holds; a mismatch reads as an empty store, and
 * migrate reports success.
 */
private val KEY_ACCESS_TOKEN = stringPreferencesKey("enc_access_token")
private val KEY_REFRESH_TOKEN = stringPreferencesKey("enc_refresh_token")

object LegacyTokenMigration {

    private const val TAG = "TokenMigration"

    /**
     * Reads the encrypted tokens from the legacy store, decrypts them and writes them
     * to [target]. A `success` means the legacy file holds nothing more to migrate; a
     * `failure` means it should be kept for a later retry.
     */
    suspend fun migrate(context: Context, target: SecureTokenDataStore): Result<Unit> {
        // Reads a single snapshot of the legacy store; later changes are not seen.
        val prefs = context.legacyTokenDataStore.data.first()
        val encAccess = prefs[KEY_ACCESS_TOKEN]
        val encRefresh = prefs[KEY_REFRESH_TOKEN]
        Log.d(
            TAG,
            "Legacy store read: hasEncryptedAccess=${encAccess != null}, " +
                "hasEncryptedRefresh=${encRefresh != null}",
        )
        // Only both keys missing counts as success. A key that is present but decrypts to blank
        // goes on to the checks below.
        if (encAccess == null && encRefresh == null) {
            Log.d(TAG, "Legacy store is empty — nothing to migrate, safe to delete")
            return Result.success(Unit)
        }

        val plainAccess = encAccess?.let { enc ->
            val result = runCatching { LegacyAesGcmDecryptor.decrypt(enc) }
            result.onSuccess { Log.d(TAG, "access_token decrypted OK") }
            result.onFailure { e ->
                Log.w(
                    TAG,
                    "access_token decryption failed: ${e::class.simpleName}: ${e.message}",
                )
            }
            // getOrThrow makes migrate throw rather than return a failure Result, so a bad access
            // token stops the run before the refresh token is tried.
            result.getOrThrow()
        }
        val plainRefresh = encRefresh?.let { enc ->
            val result = runCatching { LegacyAesGcmDecryptor.decrypt(enc) }
            result.onSuccess { Log.d(TAG, "refresh_token decrypted OK") }
            result.onFailure { e ->
                Log.w(
                    TAG,
                    "refresh_token decryption failed: ${e::class.simpleName}: ${e.message}",
                )
            }
            result.getOrThrow()
        }

        // Without a usable refresh token nothing is written and the legacy file is kept.
        if (plainRefresh.isNullOrBlank()) {
            Log.w(
                TAG,
                "Refresh token absent or blank — keeping legacy file for retry",
            )
            return Result.failure(IllegalStateException("Refresh token unavailable after decryption"))
        }

        // A blank access token is passed as null, not as an empty string.
        val writeAccess = !plainAccess.isNullOrBlank()
        Log.d(
            TAG,
            "Writing to lagom_tokens_v2: access=$writeAccess, refresh=true",
        )
        // Synchronous write, so its outcome decides whether the migration succeeded.
        return if (target.saveTokensCommit(
                accessToken = if (writeAccess) plainAccess else null,
                refreshToken = plainRefresh,
            )
        ) {
            Log.i(
                TAG,
                "Migration committed OK to lagom_tokens_v2 — access=$writeAccess, refresh=true",
            )
            Result.success(Unit)
        } else {
            Log.e(
                TAG,
                "SharedPreferences commit() returned false — keeping legacy file for retry",
            )
            Result.failure(IllegalStateException("SharedPreferences commit() failed"))
        }
    }
}
