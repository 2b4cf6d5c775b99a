package com.telmevik.lagomvpn.data

import android.content.Context
import android.util.Log
import com.telmevik.lagomvpn.data.prefs.LegacyTokenMigration
import com.telmevik.lagomvpn.data.prefs.SecureTokenDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Token storage backed by [SecureTokenDataStore].
 * A legacy encrypted DataStore file is migrated at construction via [LegacyTokenMigration].
 */
class TokenStorage(private val context: Context) {

    private companion object {
        const val TAG = "TokenStorage"
    }

    private val dataStore = SecureTokenDataStore(context)

    /** Emits true when the user has an access or refresh token; updated on save/clear. */
    private val _sessionState = MutableStateFlow(false)
    val sessionState: StateFlow<Boolean> = _sessionState.asStateFlow()

    private fun refreshSessionState() {
        // True if either token exists, so a store holding only a refresh token still emits true.
        _sessionState.value = dataStore.hasAccessToken() || dataStore.hasRefreshToken()
    }

    init {
        // Migration runs before refreshSessionState so the first emitted state includes migrated
        // tokens.
        deleteLegacyCookiePrefsIfExists()
        migrateFromEncryptedDataStoreIfNeeded()
        refreshSessionState()
        Log.i(TAG, "Ready — hasAccess=${dataStore.hasAccessToken()}, hasRefresh=${dataStore.hasRefreshToken()}")
    }

    fun getAccessToken(): String? = dataStore.getAccessToken()

    fun getRefreshToken(): String? = dataStore.getRefreshToken()

    fun hasAccessToken(): Boolean = dataStore.hasAccessToken()

    fun hasRefreshToken(): Boolean = dataStore.hasRefreshToken()

    fun saveTokens(newAccessToken: String, newRefreshToken: String?) {
        dataStore.saveAccessToken(newAccessToken)
        // A null refresh token leaves any stored one in place rather than clearing it.
        if (newRefreshToken != null) {
            dataStore.saveRefreshToken(newRefreshToken)
        }
        refreshSessionState()
        Log.d(TAG, "Tokens saved")
    }

    fun saveRefreshToken(newRefreshToken: String) {
        dataStore.saveRefreshToken(newRefreshToken)
        refreshSessionState()
        Log.d(TAG, "Refresh token saved")
    }

    /** Returns the stored idempotency key, if any. */
    fun getIdempotencyKey(): String? = dataStore.getIdempotencyKey()

    fun saveIdempotencyKey(key: String) {
        dataStore.saveIdempotencyKey(key)
    }

    fun clearIdempotencyKey() {
        dataStore.clearIdempotencyKey()
    }

    /**
     * Returns true when tokens were cleared but the session cleanup that should pair
     * with it hasn't been confirmed yet.
     */
    fun isSessionCleanupPending(): Boolean = dataStore.isSessionCleanupPending

    /** Marks session cleanup as complete. */
    fun confirmSessionCleanup() {
        dataStore.isSessionCleanupPending = false
        Log.d(TAG, "Session cleanup confirmed")
    }

    fun clearAll() {
        // The pending flag is set only when a token existed; clearing an already empty store
        // leaves it as it was.
        if (dataStore.hasAccessToken() || dataStore.hasRefreshToken()) {
            dataStore.isSessionCleanupPending = true
        }
        dataStore.clearAll()
        refreshSessionState()
        Log.d(TAG, "All tokens cleared")
    }

    /**
     * File-existence guard: migration is skipped entirely if the legacy encrypted datastore file
     * does not exist. If migration succeeds, the legacy file is deleted.
     *
     * Failures are caught so they don't crash app startup and do NOT delete the legacy file,
     * so the next start retries the migration.
     */
    private fun migrateFromEncryptedDataStoreIfNeeded() {
        val legacyFile = java.io.File(
            java.io.File(context.filesDir, "datastore"),
            "lagom_tokens_secure.preferences_pb"
        )

        if (!legacyFile.exists()) {
            Log.d(TAG, "No legacy encrypted store found — skipping migration")
            return
        }

        Log.i(TAG, "Legacy encrypted store found (${legacyFile.length()} bytes) — starting migration")

        val result = runCatching {
            // runBlocking holds the constructing thread until migration finishes, so constructing
            // TokenStorage waits on IO.
            runBlocking(Dispatchers.IO) {
                LegacyTokenMigration.migrate(context, dataStore)
            }
        }.getOrElse { ex ->
            Log.e(TAG, "Migration threw: ${ex::class.simpleName}: ${ex.message}", ex)
            // A thrown exception becomes a failed Result, so thrown and returned failures both
            // keep the legacy file.
            Result.failure(ex)
        }

        // Delete the legacy file only when migration fully succeeded.
        // Any error keeps the file alive so the next cold start retries.
        if (result.isSuccess) {
            // A failed delete is only logged; the file still exists, so the next start runs
            // migration again.
            val deleted = legacyFile.delete()
            if (deleted) {
                Log.i(TAG, "Migration complete — legacy file deleted, new store has: hasAccess=${dataStore.hasAccessToken()}, hasRefresh=${dataStore.hasRefreshToken()}")
            } else {
                Log.e(TAG, "Migration succeeded but failed to delete legacy file at ${legacyFile.absolutePath}")
            }
        } else {
            Log.w(TAG, "Migration deferred (${result.exceptionOrNull()?.message}) — legacy file kept at ${legacyFile.absolutePath} for retry next start")
        }
    }

    /**
     * Removes the legacy CookiePersistence SharedPreferences file if it exists.
     */
    private fun deleteLegacyCookiePrefsIfExists() {
        val prefsDir = java.io.File(context.filesDir.parent, "shared_prefs")
        val legacyFile = java.io.File(prefsDir, "CookiePersistence.xml")
        if (legacyFile.exists()) {
            // The delete result is ignored; if it fails, the next construction tries again.
            legacyFile.delete()
            Log.d(TAG, "Deleted legacy CookiePersistence prefs")
        }
    }
}
