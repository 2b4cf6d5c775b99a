/*
 * Handles a tap on a server row: when locked, the billing callback runs; otherwise the free-server
 * callback gets the captured server.
 */
package com.telmevik.lagomvpn.ui.content

import com.telmevik.lagomvpn.vpn_gate.model.Server

internal class FreeServerTapHandler(
    private val locked: Boolean,
    private val handleBillingTap: () -> Unit,
    private val handleFreeServerClick: (Server) -> Unit,
    private val server: Server
): () -> Unit {
    override fun invoke() {
        if (locked) handleBillingTap() else handleFreeServerClick(server)
    }
}
