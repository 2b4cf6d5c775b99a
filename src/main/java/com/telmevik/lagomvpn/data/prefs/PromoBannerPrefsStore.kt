package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * DataStore-backed persistence for the in-app promo banner the user has
 * already engaged with. Two independent gates are applied:
 *
 *  - **Show count** (`maxShows` / `KEY_BANNER_SHOW_COUNT_V2_*`): Cap on how
 *    many times the banner renders.
 *
 *  - **Dismiss** (`reshowAfterDays` / `KEY_BANNER_DISMISSED_*`):
 *    With `reshowAfterDays = null`, dismissing the banner hides it for as
 *    long as the same banner key is in use. With `reshowAfterDays = N`,
 *    the banner returns N days after it was dismissed.
 *
 * Both gates key on the banner key, so a new banner key starts with a fresh
 * show count and no dismissal.
 */
private val Context.promoBannerDataStore by preferencesDataStore(name = "promo_banner_prefs")

class PromoBannerPrefsStore(context: Context) {

    private val dataStore = context.promoBannerDataStore

    /**
     * Returns true when the renderer should skip the banner for [bannerKey]
     * given the user's prior interactions. Dismiss wins over show count.
     *
     * [nowMillis] defaults to `System.currentTimeMillis()`.
     */
    suspend fun isBannerHidden(
        bannerKey: String,
        maxShows: Int?,
        reshowAfterDays: Int?,
        nowMillis: Long = System.currentTimeMillis(),
    ): Boolean {
        // One snapshot, so both gates judge the same stored state.
        val prefs = dataStore.data.first()
        val dismissedAt = prefs[bannerDismissedAtKey(bannerKey)]
        val legacyDismissed = prefs[bannerDismissedKey(bannerKey)] ?: false

        // Without a reshow window any recorded dismissal hides the banner;
        // with one, only a dismissal less than that many days ago does.
        val hideForDismiss = if (reshowAfterDays == null) {
            // The boolean alone is honored only here; with a reshow window, a dismissal without a
            // stored timestamp does not hide the banner.
            legacyDismissed || dismissedAt != null
        } else {
            // DAY_MS is Long, so this multiplies in Long and cannot overflow Int; e.g. 7 days
            // gives 604_800_000 ms. A value of 0 or less means a dismissal never hides the banner.
            val windowMs = reshowAfterDays * DAY_MS
            dismissedAt != null && nowMillis < dismissedAt + windowMs
        }
        if (hideForDismiss) return true

        // A null or non-positive cap means the show count never hides the banner.
        if (maxShows == null || maxShows <= 0) return false
        val shows = prefs[bannerShowCountKey(bannerKey)] ?: 0
        return shows >= maxShows
    }

    /** Increments the per-banner show counter. */
    suspend fun registerBannerShow(bannerKey: String) {
        // The read and increment run in one edit, so concurrent calls are not lost.
        dataStore.edit { prefs ->
            val key = bannerShowCountKey(bannerKey)
            prefs[key] = (prefs[key] ?: 0) + 1
        }
    }

    /**
     * Records a user dismissal at [nowMillis]. Stored as
     * dismissed + timestamp; [isBannerHidden] decides whether to honor
     * the dismissal based on the configured cooldown window.
     */
    suspend fun markBannerDismissed(
        bannerKey: String,
        nowMillis: Long = System.currentTimeMillis(),
    ) {
        dataStore.edit { prefs ->
            prefs[bannerDismissedKey(bannerKey)] = true
            prefs[bannerDismissedAtKey(bannerKey)] = nowMillis
        }
    }

    /**
     * Drops persisted state for every banner key that starts with
     * [bannerKeyPrefix] but does not appear in [activeBannerKeys].
     */
    suspend fun cleanupStaleKeys(bannerKeyPrefix: String, activeBannerKeys: Set<String>) {
        dataStore.edit { prefs ->
            val stale = prefs.asMap().keys.filter { key ->
                val bannerKey = bannerKeyOf(key.name)
                // Prefs whose name has no known prefix give null and are kept.
                bannerKey != null && bannerKey.startsWith(bannerKeyPrefix) && bannerKey !in activeBannerKeys
            }
            for (key in stale) prefs.remove(key)
        }
    }

    private fun bannerShowCountKey(bannerKey: String) =
        intPreferencesKey(SHOW_COUNT_PREFIX + bannerKey)

    private fun bannerDismissedKey(bannerKey: String) =
        booleanPreferencesKey(DISMISSED_PREFIX + bannerKey)

    private fun bannerDismissedAtKey(bannerKey: String) =
        longPreferencesKey(DISMISSED_AT_PREFIX + bannerKey)

    private fun bannerKeyOf(prefName: String): String? {
        // Order matters: the V2 and DISMISSED_AT_ prefixes begin with the legacy and DISMISSED_
        // prefixes, so testing the shorter one first would yield "V2_x" or "AT_x" instead of "x".
        listOf(
            SHOW_COUNT_PREFIX,
            LEGACY_SHOW_COUNT_PREFIX,
            DISMISSED_AT_PREFIX,
            DISMISSED_PREFIX,
        ).forEach { prefix ->
            val stripped = prefName.removePrefix(prefix)
            if (stripped != prefName) return stripped
        }
        return null
    }

    private companion object {
        const val SHOW_COUNT_PREFIX = "KEY_BANNER_SHOW_COUNT_V2_"
        // Older show-count prefix, still recognized by `bannerKeyOf` so
        // `cleanupStaleKeys` also removes its entries.
        const val LEGACY_SHOW_COUNT_PREFIX = "KEY_BANNER_SHOW_COUNT_"
        const val DISMISSED_PREFIX = "KEY_BANNER_DISMISSED_"
        const val DISMISSED_AT_PREFIX = "KEY_BANNER_DISMISSED_AT_"
        /**
         * 24 * 60 * 60 * 1000.
         */
        const val DAY_MS: Long = 86_400_000L
    }
}
