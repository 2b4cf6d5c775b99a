/*
 * Compose disposal result that unregisters the given destination-changed listener from the nav
 * controller when the effect leaves composition or its keys change.
 */
package com.telmevik.lagomvpn

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import androidx.navigation.NavHostController

internal class NavigationListenerDisposable(
    private val navController: NavHostController,
    private val listener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        navController.removeOnDestinationChangedListener(listener)
    }
}
