/*
 * Holds the support email in memory, starting from a default, readable as a StateFlow or as a
 * plain value.
 */
package com.telmevik.lagomvpn.data.prefs

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SupportContactStore {

    private val _supportEmail = MutableStateFlow(DEFAULT_EMAIL)
    val supportEmailFlow: StateFlow<String> = _supportEmail.asStateFlow()

    val supportEmail: String get() = _supportEmail.value

    fun update(email: String) {
        // Blank input such as "  " is ignored, so the email never turns blank.
        if (email.isNotBlank()) _supportEmail.value = email
    }

    companion object {
        const val DEFAULT_EMAIL = "support@mail.example"
    }
}
