/*
 * Declares the preferences DataStore that holds RafflePrefsStore's participation flag.
 */
@file:JvmName("RafflePrefsStoreKt")

package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate gives one shared instance per process for this file name.
 */
internal val Context.raffleDataStore by preferencesDataStore(name = "raffle_prefs")
