package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class SecureTokenDataStore(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ── Token reads ───────────────────────────────────────────────────────────

    fun getAccessToken(): String? =
        prefs.getString(KEY_ACCESS_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun getRefreshToken(): String? =
        prefs.getString(KEY_REFRESH_TOKEN, null)?.takeIf { it.isNotBlank() }

    /**
     * getAccessToken already drops blank values, so this is true only when a non-blank token is
     * stored.
     */
    fun hasAccessToken(): Boolean = !getAccessToken().isNullOrBlank()
    fun hasRefreshToken(): Boolean = !getRefreshToken().isNullOrBlank()

    // ── Token writes ──────────────────────────────────────────────────────────

    fun saveAccessToken(value: String) {
        // The KTX edit applies changes asynchronously by default, so a write right before process
        // death may be lost. Use saveTokensCommit when the write must be durable.
        prefs.edit { putString(KEY_ACCESS_TOKEN, value) }
    }

    fun saveRefreshToken(value: String) {
        prefs.edit { putString(KEY_REFRESH_TOKEN, value) }
    }

    /**
     * Synchronous save of both tokens in a single edit via [SharedPreferences.Editor.commit]
     * (not [SharedPreferences.Editor.apply]). Null tokens are left unchanged.
     *
     * @return `true` if the commit succeeded; `false` otherwise.
     * @WorkerThread Do NOT call from the main thread.
     */
    fun saveTokensCommit(accessToken: String?, refreshToken: String?): Boolean {
        val editor: SharedPreferences.Editor = prefs.edit()
        // A null argument leaves the existing value in place; there is no way to remove a token
        // here.
        if (accessToken != null) editor.putString(KEY_ACCESS_TOKEN, accessToken)
        if (refreshToken != null) editor.putString(KEY_REFRESH_TOKEN, refreshToken)
        return editor.commit()
    }

    // ── Refresh idempotency key ───────────────────────────────────────────────

    /**
     * Returns the stored refresh idempotency key, or null if it is absent or blank.
     */
    fun getIdempotencyKey(): String? =
        prefs.getString(KEY_IDEMPOTENCY_KEY, null)?.takeIf { it.isNotBlank() }

    /** Saves the refresh idempotency key. */
    fun saveIdempotencyKey(key: String) {
        prefs.edit { putString(KEY_IDEMPOTENCY_KEY, key) }
    }

    /** Clears the refresh idempotency key. */
    fun clearIdempotencyKey() {
        prefs.edit { remove(KEY_IDEMPOTENCY_KEY) }
    }

    /** Clears both tokens and the refresh idempotency key. */
    fun clearAll() {
        // One edit removes all three keys together. isSessionCleanupPending is not reset by this.
        prefs.edit {
            remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_IDEMPOTENCY_KEY)
        }
    }

    // ── Session cleanup pending flag ──────────────────────────────────────────

    /**
     * Persisted flag marking that a session cleanup is pending.
     */
    var isSessionCleanupPending: Boolean
        get() = prefs.getBoolean(KEY_SESSION_CLEANUP_PENDING, false)
        set(value) { prefs.edit { putBoolean(KEY_SESSION_CLEANUP_PENDING, value) } }

    private companion object {
        /**
         * Changing these names orphans values already saved on devices, which then read as absent.
         */
        private const val PREFS_NAME            = "lagom_tokens_v2"
        private const val KEY_ACCESS_TOKEN      = "access_token"
        private const val KEY_REFRESH_TOKEN     = "refresh_token"
        private const val KEY_IDEMPOTENCY_KEY   = "refresh_idempotency_key"
        private const val KEY_SESSION_CLEANUP_PENDING = "session_cleanup_pending"
    }
}
