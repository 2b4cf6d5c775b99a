/*
 * Draws one server row whose lock state comes from trial expiry and pro access. Locked rows are
 * dimmed and open billing on tap, while unlocked rows pass their server to the pro-server
 * callback. A row shows as selected only for pro users, and only when it matches the main state's
 * selected server.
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

class ServerItemWithAccess(
    val items: List<Server>,
    private val isExpiredOneDayTrial: Boolean,
    private val userHasProAccess: Boolean,
    val isPaymentEnabled: Boolean,
    val mainState: MainState,
    val handleBillingTap: () -> Unit,
    val handleProServerClick: (Server) -> Unit
): @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        val server = items[index]

        // Locked when the trial has expired or the user has no pro access
        val locked = isExpiredOneDayTrial || !userHasProAccess
        // Locked rows are enabled only when payment is enabled, and unlocked rows always are; for
        // example, an expired trial with payment off gives a disabled row.
        val canConnect = if (locked) isPaymentEnabled else true

        ServerDisplayer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),

            serverName = server.name ?: "N/A",
            ping = server.ping,

            radioButton = true,
            selected = userHasProAccess && server.isSameAs(mainState.selectedServer),

            isLocked = locked,
            dimContent = locked,
            enabled = canConnect,

            onClick = remember(locked, handleBillingTap, handleProServerClick, server) {
                // Keyed on all four inputs, so the handler is rebuilt whenever the lock state, a
                // callback or the server changes.
                ProServerTapHandler(locked, handleBillingTap, handleProServerClick, server)
            }
        )
    }
}
