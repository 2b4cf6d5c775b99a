/*
 * Builds the first MainState from whether the VPN use case reports running and from three saved
 * preference flags, and marks the state as loading.
 */
@file:JvmName("MainViewModelKt")

package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.main.domain.usecases.VpnConnectionUseCase

internal fun mainInitialState(
    vpnConnectionUseCase: VpnConnectionUseCase,
    preferences: UserPreferencesStore,
): MainState {
    // The state is read once at build time; any non-running state starts as Disconnected.
    val initialConnectionState: ConnectionState = when {
        vpnConnectionUseCase.isRunning() -> ConnectionState.Connected
        else -> ConnectionState.Disconnected
    }

    val initialAutoConnectEnabled: Boolean = preferences.autoConnectEnabled
    val lastUseWhitelist: Boolean = preferences.whitelistAutoEnabled
    val whitelistExplainerDontShowAgain: Boolean = preferences.whitelistExplainerDontShowAgain

    // Any field not passed here keeps its MainState default.
    return MainState(
        connectionState = initialConnectionState,
        ratingBottomSheetState = RatingBottomSheetState(),
        isAutoConnect = initialAutoConnectEnabled,
        whitelistAutoEnabled = lastUseWhitelist,
        whitelistExplainerDontShowAgain = whitelistExplainerDontShowAgain,
        isLoading = true,
    )
}
