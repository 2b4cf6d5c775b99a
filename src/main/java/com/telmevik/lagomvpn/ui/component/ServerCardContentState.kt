/*
 * Defines the three display states a server card can take.
 */
package com.telmevik.lagomvpn.ui.component

internal enum class ServerCardContentState {
    Default,
    Loading,
    Error,
}
