@file:JvmName("MainStateKt")

package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.vpn_gate.model.Server

// ============================================================================
// STATE EXTENSIONS
// ============================================================================

fun ConnectionState.isConnected(): Boolean = this is ConnectionState.Connected

fun MainState.hasCachedConfigs(): Boolean {
    // A selected server alone counts, even when the list is empty.
    return selectedServer != null || servers.isNotEmpty()
}

// Keeps a known ping from the old list for servers that have none yet.
fun List<Server>.withPingsFrom(old: List<Server>): List<Server> =
    map { s ->
        val cached = old.find { it.isSameAs(s) }?.ping
        // A server's own ping always wins; e.g. old 40 and new null gives 40, while new 55 stays
        // 55.
        if (s.ping == null && cached != null) s.copy(ping = cached) else s
    }
