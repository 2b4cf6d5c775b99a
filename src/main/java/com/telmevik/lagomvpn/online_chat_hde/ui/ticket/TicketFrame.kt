/*
 * Declares the composable slots of a ticket form, each a parameterless composable lambda: header,
 * name, email and content inputs, policy consent, global loading, send button, staff-offline and
 * waiting-for-reply views.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable

interface TicketFrame {

    val header: @Composable () -> Unit
    val nameInput: @Composable () -> Unit
    val emailInput: @Composable () -> Unit
    val contentInput: @Composable () -> Unit
    val policyConsent: @Composable () -> Unit
    val globalLoading: @Composable () -> Unit

    val sendButton: @Composable () -> Unit

    val staffOffline: @Composable () -> Unit
    val waitForReply: @Composable () -> Unit
}
