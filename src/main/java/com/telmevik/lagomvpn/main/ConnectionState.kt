/*
 * A closed set of three connection phases, so a when over it needs no else branch.
 */
package com.telmevik.lagomvpn.main

/**
 * Состояние текущего подключения
 */
sealed class ConnectionState {
    data object Disconnected : ConnectionState()
    data object Connected : ConnectionState()
    data object Connecting : ConnectionState()
}
