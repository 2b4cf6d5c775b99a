/*
 * Route names for nested navigation graphs; mainNavGraph registers MAIN_GRAPH.
 */
package com.telmevik.lagomvpn

internal object MobileGraphRoutes {
    const val LEGAL_GRAPH = "legal_graph"
    const val AUTH_GRAPH = "auth_graph"
    const val BILLING_GRAPH = "billing_graph"
    const val MAIN_GRAPH = "main_graph"
}
