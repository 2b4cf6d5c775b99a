/*
 * Bundles four consent parts as parameterless composables that a frame layout places wherever it
 * chooses.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable

interface PolicyConsentFrame {

    val checkbox: @Composable () -> Unit

    val ticketPolicy: @Composable () -> Unit

    val ticketPolicyLink: @Composable () -> Unit

    val errorMessage: @Composable () -> Unit
}
