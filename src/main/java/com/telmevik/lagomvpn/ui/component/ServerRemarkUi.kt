/*
 * Holds a server's display title and optional flag asset path.
 */
package com.telmevik.lagomvpn.ui.component

data class ServerRemarkUi(
    val title: String,
    val flagAssetPath: String?
)
