/*
 * Keeps user preferences in a Preferences DataStore and mirrors each one in a volatile field, so
 * reads are synchronous. The constructor blocks while it reads one DataStore snapshot and fills
 * the cache. It also clears the tracker-synced user set when the app version code differs from the
 * stored one, and deletes the xray_logs cache directory until a purge flag is saved. Each setter
 * suspends until its DataStore edit completes and only then updates the cached field, so an edit
 * that throws leaves the cache unchanged. After construction, the cache changes only through this
 * instance's setters.
 */
package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Thin wrapper around [DataStore] so call‑sites can read/write
 * auto‑connect flags, tracker‑sync markers and first‑launch state
 * without hand‑written suspend boilerplate.
 */
class UserPreferencesStore(context: Context) {

  private companion object {
    // ‑‑ keys ‑‑ //
    val KEY_AUTO_CONNECT            = booleanPreferencesKey("KEY_AUTO_CONNECT")
    /**
     * The stored key name differs from the constant's name. Renaming the string would orphan
     * values already saved under it.
     */
    val KEY_SERVER_NAME             = stringPreferencesKey("KEY_LAST_SELECTED_SERVER")
    val KEY_IS_FIRST_LAUNCH         = booleanPreferencesKey("KEY_FIRST_LAUNCH")
    val KEY_HAS_SKIPPED_LOGIN       = booleanPreferencesKey("KEY_SKIPPED_LOGIN")
    val KEY_WAS_EVER_AUTHORIZED     = booleanPreferencesKey("KEY_WAS_EVER_AUTHORIZED")
    val KEY_TRACKER_SYNCED_USER_IDS = stringSetPreferencesKey("KEY_TRACKER_SYNCED_USER_IDS")
    val KEY_TRACKER_SYNC_APP_VERSION_CODE = longPreferencesKey("KEY_TRACKER_SYNC_APP_VERSION_CODE")
    val KEY_XRAY_LOGS_PURGED                = booleanPreferencesKey("KEY_XRAY_LOGS_PURGED")

    // Whitelist preferences
    val KEY_WHITELIST_AUTO_ENABLED          = booleanPreferencesKey("KEY_WHITELIST_AUTO_ENABLED")
    val KEY_WHITELIST_ACTIVATED_AT          = longPreferencesKey("KEY_WHITELIST_ACTIVATED_AT")
    val KEY_WHITELIST_EXPLAINER_DONT_SHOW_AGAIN = booleanPreferencesKey("KEY_WHITELIST_EXPLAINER_DONT_SHOW_AGAIN")
  }

  // -------------------------------------------------------------------------
  // internal backing store
  private val dataStore = context.userPrefsDataStore

  /**
   * Read once per instance from the package manager. Compared with the stored marker to decide
   * whether the tracker-synced set must be reset.
   */
  private val currentAppVersionCode: Long =
          PackageInfoCompat.getLongVersionCode(
                  context.packageManager.getPackageInfo(context.packageName, 0)
          )

  // -------------------------------------------------------------------------
  // fast‑access, in-memory cache  (safe to mutate from any coroutine context)
  @Volatile private var _autoConnect      = false
  @Volatile private var _serverName       : String? = null
  @Volatile private var _isFirstRun       = false
  @Volatile private var _didSkipLogin: Boolean = false
  @Volatile private var _wasEverAuthorized: Boolean = false
  /**
   * Holds user ids as trimmed by markApplicationTrackersSynced. It only applies to the current
   * version code.
   */
  @Volatile private var _trackerSyncedUserIds: Set<String> = emptySet()

  @Volatile private var _whitelistAutoEnabled: Boolean = false
  /**
   * 0L is the default when no activation time has been stored.
   */
  @Volatile private var _whitelistActivatedAt: Long = 0L

  @Volatile private var _whitelistExplainerDontShowAgain: Boolean = false

  /**
   * Both runBlocking calls here block the constructing thread until DataStore I/O finishes.
   */
  init {
    // one‑time blocking read on initialisation
    val prefs = runBlocking(Dispatchers.IO) { dataStore.data.first() }
    _autoConnect      = prefs[KEY_AUTO_CONNECT] ?: false
    _serverName       = prefs[KEY_SERVER_NAME]
    // An absent key means the app has never recorded a finished first launch, so the default is
    // true, unlike the other flags.
    _isFirstRun       = prefs[KEY_IS_FIRST_LAUNCH] ?: true
    _didSkipLogin     = prefs[KEY_HAS_SKIPPED_LOGIN] ?: false
    _wasEverAuthorized = prefs[KEY_WAS_EVER_AUTHORIZED] ?: false

    // Whitelist preferences
    _whitelistAutoEnabled = prefs[KEY_WHITELIST_AUTO_ENABLED] ?: false
    _whitelistActivatedAt = prefs[KEY_WHITELIST_ACTIVATED_AT] ?: 0L
    _whitelistExplainerDontShowAgain = prefs[KEY_WHITELIST_EXPLAINER_DONT_SHOW_AGAIN] ?: false

    val storedVersionCode = prefs[KEY_TRACKER_SYNC_APP_VERSION_CODE]
    // For example, a stored 41 with a current 42, or no stored value at all, both count as a
    // migration and drop every synced id.
    val trackerMigrationNeeded = storedVersionCode == null || storedVersionCode != currentAppVersionCode

    val purged = prefs[KEY_XRAY_LOGS_PURGED] ?: false
    val storedIds = prefs[KEY_TRACKER_SYNCED_USER_IDS]
    // The cache is emptied right away, before the edit below persists the reset.
    _trackerSyncedUserIds =
            if (trackerMigrationNeeded || storedIds == null) emptySet() else storedIds

    // Skipped entirely when the version matches and the logs are already purged. Otherwise the
    // purge flag and version marker go out in one edit.
    if (trackerMigrationNeeded || !purged) {
      runBlocking(Dispatchers.IO) {
        if (!purged) {
          // The result of deleteRecursively is ignored and the flag is set anyway. Deletion is
          // retried on each construction only until this edit succeeds once.
          File(context.cacheDir, "xray_logs").deleteRecursively()
        }
        dataStore.edit {
          if (trackerMigrationNeeded) {
            it[KEY_TRACKER_SYNCED_USER_IDS] = emptySet()
            it[KEY_TRACKER_SYNC_APP_VERSION_CODE] = currentAppVersionCode
          }
          if (!purged) it[KEY_XRAY_LOGS_PURGED] = true
        }
      }
    }
  }

  // -------------------------------------------------------------------------
  // public “getters” – always return the in-memory value
  val autoConnectEnabled: Boolean get()     = _autoConnect
  fun getLastSelectedServerName(): String? = _serverName
  fun isFirstRun(): Boolean                 = _isFirstRun
  fun getDidSkipLogin(): Boolean   = _didSkipLogin
  fun getWasEverAuthenticatedBefore(): Boolean = _wasEverAuthorized

  /**
   * Trims the id the same way the marker does. Blank ids are never stored, so "" or "  " always
   * returns false.
   */
  fun areApplicationTrackersSynced(userId: String): Boolean =
      userId.trim() in _trackerSyncedUserIds

  // Whitelist getters
  val whitelistAutoEnabled: Boolean get() = _whitelistAutoEnabled
  val whitelistActivatedAtMillis: Long get() = _whitelistActivatedAt
  val whitelistExplainerDontShowAgain: Boolean get() = _whitelistExplainerDontShowAgain

  // -------------------------------------------------------------------------
  // convenience write–back helpers (atomic)
  suspend fun setAutoConnectEnabled(enabled: Boolean) {
    dataStore.edit { it[KEY_AUTO_CONNECT] = enabled }
    _autoConnect = enabled
  }

  /**
   * A null name removes the key rather than storing a value, so the next construction reads null.
   */
  suspend fun setLastSelectedServerName(name: String?) {
    dataStore.edit { prefs ->
      if (name != null) prefs[KEY_SERVER_NAME] = name else prefs.remove(KEY_SERVER_NAME)
    }
    _serverName = name
  }

  suspend fun clearLastSelectedServerName() = setLastSelectedServerName(null)

  suspend fun markFirstLaunchCompleted() {
    dataStore.edit { it[KEY_IS_FIRST_LAUNCH] = false }
    _isFirstRun = false
  }

  suspend fun markLoginSkipped() {
    dataStore.edit {
      it[KEY_HAS_SKIPPED_LOGIN]   = true
      // Both keys are written in one edit, so skipping login cannot leave first-run pending on
      // disk.
      it[KEY_IS_FIRST_LAUNCH]     = false     // also mark first launch done
    }
    _didSkipLogin = true
    _isFirstRun   = false
  }

  suspend fun markAsAuthenticated() {
    dataStore.edit { it[KEY_WAS_EVER_AUTHORIZED] = true }
    _wasEverAuthorized = true
  }

  suspend fun clearAuthentication() {
    dataStore.edit { it[KEY_WAS_EVER_AUTHORIZED] = false }
    _wasEverAuthorized = false
  }

  // Whitelist setters
  suspend fun setWhitelistAutoEnabled(enabled: Boolean, activatedAtMillis: Long) {
    dataStore.edit {
      it[KEY_WHITELIST_AUTO_ENABLED] = enabled
      it[KEY_WHITELIST_ACTIVATED_AT] = activatedAtMillis
    }
    _whitelistAutoEnabled = enabled
    _whitelistActivatedAt = activatedAtMillis
  }

  suspend fun markWhitelistExplainerDontShowAgain() {
    dataStore.edit {
      it[KEY_WHITELIST_EXPLAINER_DONT_SHOW_AGAIN] = true
    }
    _whitelistExplainerDontShowAgain = true
  }

  /** Marks [userId] as having had app trackers synced for the current app version. */
  suspend fun markApplicationTrackersSynced(userId: String) {
    val normalized = userId.trim()
    if (normalized.isEmpty()) return
    // The new set is the cached set plus the trimmed id. For example, a cache of {"a"} with " b "
    // gives {"a","b"}. The version code is re-stamped so the set is still accepted on the next
    // launch of this version.
    val next = _trackerSyncedUserIds + normalized
    dataStore.edit {
      it[KEY_TRACKER_SYNCED_USER_IDS] = next
      it[KEY_TRACKER_SYNC_APP_VERSION_CODE] = currentAppVersionCode
    }
    _trackerSyncedUserIds = next
  }
}
