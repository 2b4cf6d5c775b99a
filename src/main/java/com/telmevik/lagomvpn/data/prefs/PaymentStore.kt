package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Keeps a cached copy of the stored payment status and invoice ID; writes go to the DataStore
 * first, then to the cache.
 */
class PaymentStore(context: Context) {

    // Payment preferences DataStore, migrated from the legacy SharedPreferences file
    private val dataStore = context.paymentDataStore

    // --- Key Definitions ---
    companion object {
        // This MUST match the key used to pay and read status
        val KEY_HAS_PAID = booleanPreferencesKey("KEY_HAS_PAID")

        // Key for storing the last generated invoice ID
        val KEY_LAST_INVOICE_ID = stringPreferencesKey("KEY_LAST_INVOICE_ID")
    }

    // --- MutableStateFlow for UI state ---
    private val _paymentStatusFlow: MutableStateFlow<Boolean>

    // Latest payment status, read synchronously from the DataStore on construction.
    @Volatile
    private var _didPay: Boolean

    // Last generated invoice ID
    @Volatile
    private var _lastInvoiceId: String?

    /**
     * Public StateFlow to observe the current payment status.
     */
    val paymentStatusFlow: StateFlow<Boolean>
        get() = _paymentStatusFlow.asStateFlow()

    // --- Initialization (Reads state to set synchronous property) ---
    init {
        // Synchronously read initial state from DataStore.
        // Read both keys from a single snapshot
        val prefs = runBlocking(Dispatchers.IO) {
            // Blocks the constructing thread until the first snapshot arrives, which also runs the
            // pending SharedPreferences migration, so construction can stall on disk I/O.
            dataStore.data.first()
        }

        // An absent key, such as on a fresh install, reads as not paid.
        _didPay = prefs[KEY_HAS_PAID] ?: false

        // Read and store the last invoice ID, treating an empty value as absent
        _lastInvoiceId = prefs[KEY_LAST_INVOICE_ID]?.takeIf { it.isNotEmpty() }

        // Set the StateFlow's initial value immediately
        _paymentStatusFlow = MutableStateFlow(_didPay)
    }

    // --- Public Methods and Properties ---

    /**
     * Read-only access to the latest payment status.
     */
    val didPay: Boolean
        get() = _didPay

    // Expose the last invoice ID
    fun getLastInvoiceId(): String? = _lastInvoiceId

    /**
     * Saves the paid status to the DataStore and updates the in-memory state.
     */
    suspend fun markAsPaid() {
        // In-memory state changes only after the edit commits; if edit throws, didPay and the flow
        // keep their old values.
        dataStore.edit { preferences ->
            preferences[KEY_HAS_PAID] = true
        }
        // Update the in-memory property and StateFlow
        _didPay = true
        _paymentStatusFlow.value = true
    }

    /**
     * Sets the paid status to false in the DataStore and updates the in-memory state.
     */
    suspend fun clearPaidStatus() {
        dataStore.edit { preferences ->
            preferences[KEY_HAS_PAID] = false
        }
        // Update the in-memory property and StateFlow
        _didPay = false
        _paymentStatusFlow.value = false
    }

    // Methods for saving/clearing the invoice ID

    /**
     * Saves the last generated invoice ID.
     */
    suspend fun saveLastInvoiceId(invoiceId: String?) {
        dataStore.edit { preferences ->
            if (invoiceId != null) {
                preferences[KEY_LAST_INVOICE_ID] = invoiceId
            } else {
                // A null ID removes the key instead of storing a placeholder.
                preferences.remove(KEY_LAST_INVOICE_ID)
            }
        }
        _lastInvoiceId = invoiceId
    }

    /** Clears the last generated invoice ID. */
    suspend fun clearLastInvoiceId() {
        saveLastInvoiceId(null)
    }
}
