package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

/**
 * Persists whether the user has already participated in the raffle.
 * [hasParticipated] is readable synchronously because construction blocks on the
 * first DataStore read. Writes are also synchronous via [runBlocking].
 */
class RafflePrefsStore(context: Context) {

    private val dataStore = context.raffleDataStore

    /**
     * Volatile so a flag set by markParticipated on one thread is seen by reads on others.
     */
    @Volatile
    private var _hasParticipated: Boolean = runBlocking(Dispatchers.IO) {
        dataStore.data.first()[KEY_HAS_PARTICIPATED] ?: false
    }

    val hasParticipated: Boolean get() = _hasParticipated

    fun markParticipated() {
        runBlocking(Dispatchers.IO) {
            dataStore.edit { it[KEY_HAS_PARTICIPATED] = true }
        }
        // The cache changes only after the write finishes; if edit throws, hasParticipated stays
        // as it was.
        _hasParticipated = true
    }

    private companion object {
        val KEY_HAS_PARTICIPATED = booleanPreferencesKey("KEY_RAFFLE_HAS_PARTICIPATED")
    }
}
