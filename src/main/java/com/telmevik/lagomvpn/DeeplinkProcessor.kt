/*
 * Hands one deeplink to the activity's entry coordinator, together with three callbacks that open
 * screens through the activity view model.
 */
package com.telmevik.lagomvpn

import com.telmevik.lagomvpn.deeplink.Deeplink

internal class DeeplinkProcessor(
    private val activity: MainActivity,
    private val deeplink: Deeplink,
) {

    suspend fun process() {
        activity.mainEntryCoordinator.handleDeeplink(
            deeplink,
            { activity.vm.openSubscriptionPromo() },
            { activity.vm.openRaffle(it) },
            { activity.vm.openRaffleFinished(it) },
        )
    }
}
