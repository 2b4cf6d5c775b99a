/*
 * Checks how MainState.updateServers merges a fresh server list into a state that already has
 * servers and a selection. A server whose new ping is null keeps the ping that the old list had
 * under the same id, and a non-null ping replaces the old one. The selection stays put while its
 * id is still listed; otherwise the first server of the new list is selected.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.model.Server
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How a new server list (a config sync or a ping round) lands in the main state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MainStateServersTest {
    /**
     * Servers are matched by id only, so the id is also the only config value that matters here.
     */
    private fun server(id: String, ping: Int?) = Server(id, ServerConfig("", id), ping)

    @Test
    fun aNewListKeepsKnownPingsAndTheSelectionOrFallsBackToTheFirstServer() {
        val state = MainState(ConnectionState.Disconnected, ratingBottomSheetState = RatingBottomSheetState())
            .submitServers(listOf(server("a", 40), server("b", 80)), server("b", 80))

        // Traced: a has null and keeps its old 40, b's 55 replaces 80, and c is new with no old
        // ping, so it stays null.
        val synced = state.updateServers(listOf(server("a", null), server("b", 55), server("c", null)))
        assertEquals(listOf(40, 55, null), synced.servers.map { it.ping })
        assertEquals("b", synced.selectedServer?.id)

        // b is gone from this list, so the selection falls to its only entry, c.
        assertEquals("c", synced.updateServers(listOf(server("c", null))).selectedServer?.id)
    }
}
