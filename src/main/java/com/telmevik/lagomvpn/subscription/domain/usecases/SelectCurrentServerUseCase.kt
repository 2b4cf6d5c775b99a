/*
 * Chooses the current server: the first one when auto-connect is on, else the one named by the
 * last saved selection, falling back to the first, or null if the list is empty.
 */
package com.telmevik.lagomvpn.subscription.domain.usecases

import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.vpn_gate.model.Server

class SelectCurrentServerUseCase(
    private val userPreferencesStore: UserPreferencesStore
) {

    fun select(servers: List<Server>): Server? {
        val fallbackServer = servers.firstOrNull()
        if (userPreferencesStore.autoConnectEnabled) return fallbackServer

        val lastSelectedServerName = userPreferencesStore.getLastSelectedServerName()
        return servers.firstOrNull { it.name == lastSelectedServerName }
            ?: fallbackServer
    }
}
