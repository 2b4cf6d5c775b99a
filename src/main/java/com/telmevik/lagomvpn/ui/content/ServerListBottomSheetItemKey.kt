/*
 * Gives the lazy-list key for a server row, returning null for every server.
 */
package com.telmevik.lagomvpn.ui.content

import com.telmevik.lagomvpn.vpn_gate.model.Server

fun ServerListBottomSheetItemKey(server: Server): Any? = null
