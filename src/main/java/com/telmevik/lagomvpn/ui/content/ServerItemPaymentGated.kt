/*
 * Draws one row of a lazy server list in which each server appears locked, dimmed and unselected.
 * Tapping a row only runs the billing callback, and rows are enabled only while payment is
 * enabled.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telmevik.lagomvpn.ui.component.ServerDisplayer
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.vpn_gate.model.Server

class ServerItemPaymentGated(
    val items: List<Server>,
    val isPaymentEnabled: Boolean,
    val handleBillingTap: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or this lookup throws.
        val server = items[index]

        // A null name shows as N/A. The tap handler is remembered per handleBillingTap, so
        // recompositions reuse it until the callback changes.
        ServerDisplayer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.spacing03),

            serverName = server.name ?: "N/A",
            ping = server.ping,

            radioButton = true,
            selected = false,

            isLocked = true,
            dimContent = true,

            enabled = isPaymentEnabled,

            onClick = remember(handleBillingTap) { BillingTapHandler(handleBillingTap) }
        )
    }
}
