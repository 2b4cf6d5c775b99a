/*
 * Supplies the row content for a lazy list of servers. ServerListBottomSheetItemContent returns an
 * item lambda that passes each Server, along with the shared flags and callbacks, to
 * ServerDataItem. ServerDataItem turns them into a ServerDisplayer card, marked selected when the
 * row matches mainState.selectedServer. Once the one-day trial has expired, the card is locked and
 * dimmed, and tapping it runs the upgrade check instead of onServerItemClick.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.main.MainState
import com.telmevik.lagomvpn.ui.component.ServerDisplayer
import com.telmevik.lagomvpn.vpn_gate.model.Server

@Composable
fun ServerDataItem(
    server: Server,
    isPaymentEnabled: Boolean,
    isExpiredOneDayTrial: Boolean,
    mainState: MainState,
    checkIfAppShouldUpgradeProAndShowIt: () -> Unit,
    onServerItemClick: (Server) -> Unit
) {
    // Padding is only withheld for expired trials when payment is disabled
    val addAvailablePadding = if (isExpiredOneDayTrial) isPaymentEnabled else true
    // Locking follows the expired-trial flag alone; payment state plays no part here.
    val serverIsAutomated = isExpiredOneDayTrial
    val serverShouldShowPlayOnCard = true 
    val serverIsSelected = server.isSameAs(server = mainState.selectedServer)
    
    val serverIsAutomatedModifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
    // The tap lambda is rebuilt only when one of these three keys changes between recompositions.
    val onCardTap = remember(isExpiredOneDayTrial, checkIfAppShouldUpgradeProAndShowIt, server) {
        {
            if (isExpiredOneDayTrial) checkIfAppShouldUpgradeProAndShowIt()
            else onServerItemClick(server)
        }
    }
    
    // With an expired trial and payment disabled, enabled is false; in every other case it is
    // true.
    ServerDisplayer(
        modifier = serverIsAutomatedModifier,
        serverName = server.name ?: "N/A",
        ping = server.ping,
        radioButton = serverShouldShowPlayOnCard,
        selected = serverIsSelected,
        isLocked = serverIsAutomated,
        enabled = addAvailablePadding,
        dimContent = isExpiredOneDayTrial,
        
        onClick = onCardTap,
    )
}

/**
 * This factory is not composable itself; only the lambda it returns is.
 */
fun ServerListBottomSheetItemContent(
    onServerItemClick: (Server) -> Unit,
    isExpiredOneDayTrial: Boolean,
    isPaymentEnabled: Boolean,
    mainState: MainState,
    checkIfAppShouldUpgradeProAndShowIt: () -> Unit,
): (@Composable LazyItemScope.(Server) -> Unit) {
    return { server ->
        ServerDataItem(
            server = server,
            isPaymentEnabled = isPaymentEnabled,
            mainState = mainState,
            isExpiredOneDayTrial = isExpiredOneDayTrial,
            checkIfAppShouldUpgradeProAndShowIt = checkIfAppShouldUpgradeProAndShowIt,
            onServerItemClick = onServerItemClick
        )
    }
}
